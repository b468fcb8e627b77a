/*
 * Wraps either a single JGeoRaster or a virtual mosaic JGeoRasterVM behind one interface, each
 * constructor setting just one of them. Metadata comes from the mosaic when present, otherwise
 * from the raster. The image object is built on first request and cached; a mosaic image is built
 * with the mosaic's own parameters.
 */
package oracle.spatial.georaster.tools;

import oracle.spatial.georaster.GeoRasterException;
import oracle.spatial.georaster.JGeoRaster;
import oracle.spatial.georaster.JGeoRasterMeta;
import oracle.spatial.georaster.JGeoRasterVM;
import oracle.spatial.georaster.image.GeoRasterImage;

public class JGeoRasterContainer {
    private JGeoRaster geoRaster = null;
    private JGeoRasterVM geoRasterVM = null;
    private GeoRasterImage geoImage = null;
    public JGeoRasterContainer(JGeoRaster jgr) {
        geoRaster = jgr;
    }
    public JGeoRasterContainer(JGeoRasterVM jvm) {
        geoRasterVM = jvm;
    }
    
    public JGeoRasterMeta getMetadataObject() {
        if (geoRasterVM != null)
            return geoRasterVM.getMetadataObject();
        else
            return geoRaster.getMetadataObject();
    }
    
    /**
     * On GeoRasterException this returns null and caches nothing, so a later call tries to build
     * the image again.
     */
    public GeoRasterImage getGeoRasterImageObject() {
        if (geoImage == null) {
            try {
            if (geoRasterVM != null)
                geoImage = new GeoRasterImage(geoRasterVM, geoRasterVM.getMosaicParameters());
            else
                geoImage = new GeoRasterImage(geoRaster);
            } catch (GeoRasterException ex) {
                return null;
            }
        }
        return geoImage;
    }
    
    public boolean isVM() {
        return (geoRasterVM != null);
    }
}
