/*
 * Maps a parameter's .type property, compared case-insensitively, to the matching panel class and
 * builds that panel with the wizard, the definitions and the key.
 */
package oracle.spatial.georaster.tools.sqlw.wizard;

import java.util.Properties;

import oracle.spatial.georaster.tools.sqlw.custom.ParamGeoRaster;

public abstract class ParameterFactory
{
  public static ParameterPanel createParam(SQLWizard pRef, Properties pro, String id)
  {
    ParameterPanel pPanel = null;

    // A key with no .type, or with a type not listed below, yields null, and the caller has to
    // handle that.
    if (!pro.containsKey(id+".type")) return null;
    String type =  pro.get(id+".type").toString();
    if (type.equalsIgnoreCase("ParamGeoRaster"))
      pPanel = new ParamGeoRaster(pRef, pro, id);
    else
    if (type.equalsIgnoreCase("ParamValue"))
      pPanel = new ParamValue(pRef, pro, id);
    else
    if (type.equalsIgnoreCase("ParamNameValue"))
      pPanel = new ParamNameValue(pRef, pro, id);
    else
    if (type.equalsIgnoreCase("ParamChoice"))
      pPanel = new ParamChoice(pRef, pro, id);
    else
    if (type.equalsIgnoreCase("ParamText"))
      pPanel = new ParamText(pRef, pro, id);
    return pPanel;
  }
}
