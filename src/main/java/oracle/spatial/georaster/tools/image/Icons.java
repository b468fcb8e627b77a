package oracle.spatial.georaster.tools.image;

import javax.swing.ImageIcon;

public class Icons
{
    /**
     * Return the specified icon
     * @param name relative location of the icon file
     * @return the <code>ImageIcon</code> loaded from <code>name</code>
     */
    public static ImageIcon getIcon(String name) {
        return new ImageIcon(Icons.class.getResource(name));
    }

}
