/*
 * Builds the wizard page where the user chooses to load data, extract data to a file format, or
 * run a batch file. All three radio buttons share one handler: selecting extract refills and shows
 * a combo box of GDAL driver names, and any other choice hides it. `wizardValidatePage` records
 * the choice in `application.state` (STATE_LOAD, STATE_EXTRACT or STATE_RUN) and the output
 * driver name. For load and extract it then sets the script editor page title, copies the current
 * batch file name into that panel and calls its `initialize`.
 */
package oracle.spatial.georaster.tools.etl.wizard;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardValidateListener;
import oracle.spatial.georaster.tools.etl.core.BatchLoaderApp;
import oracle.spatial.georaster.tools.messages.Messages;

import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;

public class OptionWizardPanel extends JPanel 
                               implements WizardValidateListener {

  BatchLoaderApp application;
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JRadioButton loadButton = new JRadioButton();
  private JRadioButton extractButton = new JRadioButton();
  private JRadioButton runButton = new JRadioButton();
  private ButtonGroup jButtonGroup1 = new ButtonGroup();
  public JComboBox formatsComboBox = new JComboBox();
  private JPanel jPanel1 = new JPanel();

  /**
   * Same pattern as the other pages. Layout exceptions are printed, and `application` is assigned
   * after `jbInit`.
   */
  public OptionWizardPanel(BatchLoaderApp application) {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    this.application = application;
  }
  
  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    this.setSize(new Dimension(412, 293));
    loadButton.setText(Messages.get("LoadToGeoraster"));
    extractButton.setText(Messages.get("ExtractFromGeoraster"));
    runButton.setText(Messages.get("ExecuteBatchFile"));
    // Every radio button routes to `optionsButton_actionPerformed`, so the combo box's visibility
    // always tracks the extract selection.
    extractButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              optionsButton_actionPerformed(e);
            }
        });
    loadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              optionsButton_actionPerformed(e);
            }
        });
    runButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              optionsButton_actionPerformed(e);
            }
        });
    this.add(loadButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
            , new Insets(5, 50, 0, 0), 0, 0));
    this.add(extractButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE
            , new Insets(5, 50, 0, 0), 0, 0));
    // The run button sits at grid row 3 and row 2 stays empty. `jPanel1` fills column 1 beside it.
    this.add(runButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE
            , new Insets(5, 50, 0, 5), 0, 0));
    this.add(formatsComboBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
            , new Insets(5, 5, 0, 20), 0, 0));
    this.add(jPanel1, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
            , new Insets(5, 5, 0, 20), 0, 0));
    // Load and extract get new toggle models before joining the group. The run button keeps its
    // default model.
    loadButton.setModel(new JToggleButton.ToggleButtonModel());
    extractButton.setModel(new JToggleButton.ToggleButtonModel());
    jButtonGroup1.add(loadButton);
    jButtonGroup1.add(extractButton);
    jButtonGroup1.add(runButton);
    // Load starts selected and the combo box starts hidden, matching that default.
    loadButton.setSelected(true);
    formatsComboBox.setVisible(false);
  }

  /**
   * Each click on extract refills the list from the current GDAL drivers before showing it.
   */
  private void optionsButton_actionPerformed(ActionEvent e) 
  {
    if (extractButton.isSelected())
    {
      loadFormats(this.formatsComboBox);
      formatsComboBox.setVisible(true);
    }
    else
      formatsComboBox.setVisible(false);
  }   
  
  // Lists GDAL drivers that support CreateCopy, GTIFF first
  private void loadFormats(JComboBox jcombo)
  {
    // "GTIFF" is always item 0, so the loop skips any driver with that short name to avoid listing
    // it twice.
    jcombo.removeAllItems();
    jcombo.addItem("GTIFF");
    for (int i=0; i < gdal.GetDriverCount(); i++) 
    {  
      try
      {
        Driver drv = gdal.GetDriver(i);
        String driverSName = drv.getShortName();
        // A driver is listed only if its `DCAP_CREATECOPY` metadata is "YES" in any case.
        // "GEORASTER" is excluded because it is the output driver the load choice uses. A driver
        // with no such item returns null and is skipped.
        String metadata = drv.GetMetadataItem("DCAP_CREATECOPY");
        if ( (metadata != null) && 
             (metadata.equalsIgnoreCase("YES")) &&
             (!driverSName.equalsIgnoreCase("GEORASTER"))
           ) 
        {
          if (!driverSName.equalsIgnoreCase("GTIFF"))
            jcombo.addItem(driverSName);
        }
      }
      catch (Exception exc) {};
      jcombo.setSelectedIndex(0);
    }
    // Selecting index 0 makes "GTIFF" the default format.
    jcombo.setSelectedIndex(0);
  }  
  
  /**
   * Maps the selected radio button to `application.state`: STATE_LOAD, STATE_EXTRACT or STATE_RUN,
   * and 0 if none is selected.
   */
  public void wizardValidatePage(WizardEvent wizardEvent) 
  {
    if (loadButton.isSelected())
      application.state = BatchLoaderApp.STATE_LOAD;
    else if (extractButton.isSelected())
      application.state = BatchLoaderApp.STATE_EXTRACT;
    else if (runButton.isSelected())
      application.state = BatchLoaderApp.STATE_RUN;
    else
      application.state = 0;

    // For run, `currentOutputDriver` is left unchanged. Load sets it to "GEORASTER", and extract
    // takes the text of the selected combo item.
    if (!runButton.isSelected())
      if (loadButton.isSelected())
        application.currentOutputDriver = "GEORASTER";
      else
        application.currentOutputDriver = formatsComboBox.getSelectedItem().toString();
        
    // The extract title formats the chosen driver name into the message. STATE_RUN returns before
    // the script editor is touched. State 0 matches no case and falls through to the lines below.
    switch (application.state)
    {
      case BatchLoaderApp.STATE_LOAD:
        application.wizard.scriptEditorWizardPage.setPageTitle(Messages.get("EditingBatchFile") + " - " +
                                                               Messages.get("LoadingGeoraster"));
        break;        
      case BatchLoaderApp.STATE_EXTRACT:
        application.wizard.scriptEditorWizardPage.setPageTitle(Messages.get("EditingBatchFile") + " - " +
                                                               String.format(Messages.get("ExtractingGeoraster"),
                                                                             application.currentOutputDriver));
        break;
      case BatchLoaderApp.STATE_RUN:
        return;
    }  
    // The batch file name is copied into the script editor panel before `initialize` is called on
    // that panel.
    application.wizard.scriptEditorWizardPanel.batchFileNameTextField.setText(application.currentBatchFile);      
    application.wizard.scriptEditorWizardPanel.initialize();
  }
}
