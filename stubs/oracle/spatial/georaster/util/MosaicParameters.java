/*
 * Stand-in for the raster API's mosaic parameters: how a virtual mosaic resamples, resolves
 * overlaps (common point rule) and balances colours.
 */
package oracle.spatial.georaster.util;

/**
 * Holds the mosaic settings as plain fields: each setter stores its argument as given and each
 * getter returns it, so unset strings and numbers read as null and unset flags as false.
 */
public class MosaicParameters {
  private String colorBalance;
  private String commonPointRule;
  private boolean fillGap;
  private Integer maxStretchValue;
  private Integer minStretchValue;
  private Double mean;
  private Double standardDeviation;
  private boolean includeNODATA;
  private String resamplingMode;
  private Double resamplingTolerance;

  public void setColorBalance(String colorBalance) {
    this.colorBalance = colorBalance;
  }

  public String getColorBalance() {
    return colorBalance;
  }

  public void setCommonPointRule(String commonPointRule) {
    this.commonPointRule = commonPointRule;
  }

  public String getCommonPointRule() {
    return commonPointRule;
  }

  public void setFillGap(boolean fillGap) {
    this.fillGap = fillGap;
  }

  public boolean getFillGap() {
    return fillGap;
  }

  public void setMaxStretchValue(Integer maxStretchValue) {
    this.maxStretchValue = maxStretchValue;
  }

  public Integer getMaxStretchValue() {
    return maxStretchValue;
  }

  public void setMinStretchValue(Integer minStretchValue) {
    this.minStretchValue = minStretchValue;
  }

  public Integer getMinStretchValue() {
    return minStretchValue;
  }

  public void setMean(Double mean) {
    this.mean = mean;
  }

  public Double getMean() {
    return mean;
  }

  public void setStandardDeviation(Double standardDeviation) {
    this.standardDeviation = standardDeviation;
  }

  public Double getStandardDeviation() {
    return standardDeviation;
  }

  public void setIncludeNODATA(boolean includeNODATA) {
    this.includeNODATA = includeNODATA;
  }

  public boolean getIncludeNODATA() {
    return includeNODATA;
  }

  public void setResamplingMode(String resamplingMode) {
    this.resamplingMode = resamplingMode;
  }

  public String getResamplingMode() {
    return resamplingMode;
  }

  public void setResamplingTolerance(Double resamplingTolerance) {
    this.resamplingTolerance = resamplingTolerance;
  }

  public Double getResamplingTolerance() {
    return resamplingTolerance;
  }
}
