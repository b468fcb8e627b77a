/*
 * Builds one wizard page of parameter panels from a Properties definition and turns their values
 * into SQL text. The constructor reads the comma-separated key list under page.N, creates a panel
 * for each key through ParameterFactory, registers it in the wizard's shared parameterTab and
 * stacks it in its own grid row. processDependency shows or hides every registered panel by
 * running its .depend condition as a JavaScript expression. On validation the page writes each
 * visible panel's value into the Properties, picks the first code version whose condition holds,
 * strips its quoting, and replaces #name tokens with parameter values in wizard.code.
 */
package oracle.spatial.georaster.tools.sqlw.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardValidateListener;

public class FormPage extends JPanel implements WizardValidateListener
{
  public SQLWizard wizard = null; // refs to parent
  /**
   * True while panels are being created, so processDependency returns early; dependencies are then
   * evaluated once, after the whole page is loaded.
   */
  private boolean loading = false;
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JPanel fillerPanel = new JPanel();
  /**
   * The same Properties object the panels write their .value entries into, so conditions and token
   * replacement see the user's input.
   */
  private Properties properties;

  public FormPage(Properties pro, int nPage, SQLWizard pRef)
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    wizard = pRef;
    loadParameters(pro, nPage);
  }

  private void jbInit() throws Exception
  {
    this.setLayout(gridBagLayout1);
    // The filler sits at a high grid row below every parameter row and takes all spare height
    // (weighty 1.0), which keeps the parameter rows packed at the top.
    this.add(fillerPanel,
             new GridBagConstraints(0, 510, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
  }

  private void loadParameters(Properties pro, int nPage)
  {
    String key = null;
    this.properties = pro;

    // search parameter management before loading parameters on UI
    key = pro.get("page." + nPage).toString();
    if (key != null && !key.trim().isEmpty()) // empty page has no parameters
    {
      // Splits on commas with any surrounding spaces, so "a , b" gives the keys a and b.
      String[] keys = key.split("\\s*,\\s*");  // keys in this page

      // search from parameters list next parameter
      loading = true;

      for (int i = 0; i < keys.length; i++)
      {
        try
        {
          key = keys[i];
          // createParam returns null for a key with no .type or an unknown one, so initializeUI
          // then throws and the dialog below reports the key; grid row i is left empty.
          ParameterPanel paramObj = ParameterFactory.createParam(wizard, pro, key);
          paramObj.initializeUI(); // load on UI parameter instance
          wizard.parameterTab.put(keys[i], paramObj); // save parameter on wizard's hash table
          this.add(paramObj, new GridBagConstraints(0, i, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                                                    GridBagConstraints.HORIZONTAL,
                                                    new Insets(5, 5, 0, 5), 0, 0));
        }
        catch (Exception ex)
        {
          JOptionPane.showConfirmDialog(this, "Parameter '" + key +
                                              "' not defined on definition file '" +
                                              wizard.getFileName() + "'", "Error!",
                                              JOptionPane.DEFAULT_OPTION);
        }
      }
      loading = false;
    }
    processDependency(); // hide or enable parameters
  }

  public void processDependency()
  {
    String key;
    if (loading) return;
    // check all parameters to see if they have dependency conditions
    Enumeration<String> e = wizard.parameterTab.keys();
    // parameterTab holds panels from every page, so this pass covers the whole wizard, not just
    // this page.
    while (e.hasMoreElements())
    {
      key = e.nextElement();      // gets key
      // check key for condition
      ParameterPanel pp = wizard.parameterTab.get(key);
      // if key is not dependent jump
      if (!pp.properties.containsKey(key+".depend")) continue;
      // if dependency succeeds visible is done
      if (checkDependency(key))
        pp.setParameterVisible(true);
      else
        pp.setParameterVisible(false);
    }
  }

  // check if dependency conditions are true
  public boolean checkDependency(String key)
  {
    if (!properties.containsKey(key + ".depend")) return false;  // no depend attrib means false
    String cond = properties.getProperty(key + ".depend"); // get condition
    String[] ops = cond.split(" "); // separates in keywords

    // define a script engine
    ScriptEngineManager manager = new ScriptEngineManager();
    ScriptEngine engine = manager.getEngineByName("JavaScript");

    // The condition is read as space-separated tokens in groups of four: name, operator, value,
    // connective. For "format = 1 and mode = abc", format and mode become V1 and V2, and abc is
    // quoted because it is not an integer. Then = becomes == and "and" becomes &, giving
    // Boolean(V1 == 1 & V2 == 'abc').
    int varNum = 1;
    for (int i = 0; i < ops.length; i++) {
      // Only tokens 0, 4, 8 and so on are parameter names; each one's value sits two tokens later.
      if (i%4 > 0) continue;
      // replace keywords for variables
      String paramName = ops[i];
      String paramValue = ops[i+2];
      String paramVar = "V"+(varNum++);
      // replaceAll treats the name as a regular expression and replaces every occurrence of it in
      // the condition.
      cond = cond.replaceAll(paramName, paramVar);
      // check if value is a number
      try
      {
        Integer.parseInt(paramValue);
      }
      catch (NumberFormatException ex)
      {
        // Only the whole value token is quoted, not the same letters inside other words.
        cond = cond.replaceAll("(?<=^| )" + Pattern.quote(paramValue) + "(?= |$)",
                               Matcher.quoteReplacement("'" + paramValue + "'"));
      }
      if (!properties.containsKey(paramName + ".value"))
        System.out.println("parameter of parameter attribute not fond :" + paramName);
      // The script variable is bound, as a string, to the parameter's current value, stored
      // under its .value key.
      engine.put(paramVar, properties.get(paramName + ".value").toString());
    }

    cond = cond.replaceAll(" = ", " == ");
    cond = cond.replaceAll(" and ", " & ");
    cond = cond.replaceAll(" or ", " | ");

    // create script text
    String script = String.format("var ret; ret = Boolean(%s)", cond);
    Boolean ret;
    // A malformed condition makes eval throw ScriptException, and the dependency then counts as
    // false.
    try
    {
      ret = (Boolean)engine.eval(script); // run the script error exit
    }
    catch (ScriptException ex)
    {
      ret = false;
    }
    return ret.booleanValue();
  }

  // refresh parameters and code with values from components
  public void wizardValidatePage(WizardEvent wizardEvent)
  {
    // The order matters: values must be written into properties before refreshCode evaluates
    // conditions on them and replaceCodeTokens substitutes them.
    refreshParams(); // refresh params with values typed by user
    refreshCode();   // refresh SQL code with parameters values
    replaceCodeTokens(); // if possible replace parameter values on code
  }

  private void replaceCodeTokens()
  {
    String key, tmp;

    // search all parameters to search tokens on code
    Enumeration<String> e = wizard.parameterTab.keys();
    while (e.hasMoreElements())
    {
      key = e.nextElement();
      // Hidden panels are skipped, so their #tokens stay in the code unreplaced.
      ParameterPanel pp = wizard.parameterTab.get(key);
      // if visible check
      if (!pp.isParameterVisible()) continue;
      // ok replace parameter
      // get paramcode
      String paramCode = key;
      if (properties.containsKey(key+".code"))
        paramCode = properties.getProperty(key+".code");
      // get parameter value
      String paramValue = "";
      // The value falls back from .value to .default and then to the empty string.
      if (properties.containsKey(key+".value"))
        paramValue = properties.getProperty(key+".value");
      else
      if (properties.containsKey(key+".default"))
        paramValue = properties.getProperty(key+".default");
      // replace token [value]
      String[] values = paramValue.split(":", -1);
      // Values are split on colons, empty parts kept. For parameter p, "10:20" replaces #p[0] with
      // 10 and #p[1] with 20, while a single value replaces plain #p (not the start of a longer
      // #name). Values are inserted literally, $ and backslash included.
      if (values.length == 1)
      {
        String token = "#" + paramCode + "(?!\\w)";
        wizard.code = wizard.code.replaceAll(token, Matcher.quoteReplacement(paramValue));
        continue; // go to next parameter
      }
      // if has multiple values
      for (int i=0;i<values.length;i++)
      {
        String token = "#"+paramCode+"\\["+i+"\\]";
        wizard.code = wizard.code.replaceAll(token, Matcher.quoteReplacement(values[i]));
      }
    }
  }

  // refresh params in properties with values typed in UI
  public void refreshParams()
  {
    String key;

    Enumeration<String> e = wizard.parameterTab.keys();
    while (e.hasMoreElements())
    {
      key = e.nextElement();
      ParameterPanel pp = wizard.parameterTab.get(key);
      // refresh only parameters visible
      if (!pp.isParameterVisible()) continue;
      // ok refresh parameter
      pp.refresh();
    }
  }

  // update parameter values on sql code
  public void refreshCode()
  {
    String code = "";

    try
    {
      // get valid code section
      String[] codeKeys = properties.getProperty("code.versions").split("\\s*,\\s*");
      // scan code sections, get first section with no depend attrib or a valid condition
      for (int i = 0; i < codeKeys.length; i++)
      {
        String codeKey = codeKeys[i];
        // code key without condition is the default
        if (properties.containsKey(codeKey + ".depend") == false)
        {
          code = properties.getProperty(codeKey + ".code");
          break;
        }
        // code key with valid condition ?
        if (checkDependency(codeKey))
        {
          code = properties.getProperty(codeKey + ".code");
          break;
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      // A missing code.versions entry ends up here and yields empty code.
      code ="";
    }
    wizard.code = codeFormat(code); // apply codeFormat
  }

  // skip the first char, drop double quotes and end a line at each closing quote
  private String codeFormat(String line)
  {
    // Starting at index 1 drops the first character, and every non-quote character is kept, inside
    // quotes or not. For x"ab" "c" the result is ab, newline, space, c, newline; an empty or
    // one-character input gives an empty string.
    String res = "";
    boolean find = true;
    int n;
    for (n=1;n<line.length();n++)
    {
      char c = line.charAt(n);
      if (c == '\"')
      {
        if (find)         // first quote found
        {
          find = false;
        } else
        {                   // second quote found
          res += '\n';
          find = true;
        }
      } else
      {
        res += c;
      }
    }
    return res;
  }
}
