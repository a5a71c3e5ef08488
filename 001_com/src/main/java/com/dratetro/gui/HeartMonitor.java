package com.dratetro.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/** The idea here is that we show a list of images, one after the other.
 * We play them back in order, and play them back REPEATEDLY.  If only one image is
 * included in the list, the same one is shown repeatedly.  This means a "iteration" is defined as
 * "one pass through the list of images, using each only once."
 */
class HeartMonitor extends JComponent {
    
    private Icon [] iImages;
    private Dimension iSize = new Dimension(0, 0);
    private int iCurrentIndex;
    private int iNumImages;
    /**
     * While false, painting, Animate and Reset do nothing and the preferred and minimum size stay
     * 0 x 0.
     */
    private boolean iHaveImages = false;

    // ----------------------------------------------------------------------------------
    
    /** constructor
     * Image files that represent the "heart beat" are all in a folder of the
     * specified name.  Each image file is by itself (1 anim frame per file).
     * @param folderPath Path to the folder which contains the image files.
     */
    HeartMonitor(final String folderPath) {
        File file = new File(folderPath);
        // A path that is not a directory, or an empty directory, leaves the component without
        // images.
        if (file.isDirectory()) {
            String[] files = file.list();
            if (files == null || files.length == 0) {
                return;
            }
            // convert all filenames to full path names
            for (int i=0; i < files.length; i++) {
                // File.list returns bare names in no guaranteed order, so folderPath is prefixed
                // exactly as given. It must end with a separator, and frames may play in any
                // order.
                files[i] = folderPath + files[i];
            }
            init(files);
        }
    }
    
    /** constructor
     * The image files are specified in the array given here. The pathnames
     * should be given in the order that they are to be shown.
     * @param imageFilePaths list of image file pathnames.
     */
    HeartMonitor(final String [] imageFilePaths) {
        if (imageFilePaths == null || imageFilePaths.length == 0) {
            return; 
        }
        init(imageFilePaths);
    }
    
    /** constructor
     * The images are specified in the array given here. The icons
     * should be given in the order that they are to be shown.
     * @param images list of icons.
     */
    HeartMonitor(final Icon[] images) {
        if (images == null || images.length == 0)
            return;
        init(images);
    }
    
    private void init(String []imageFilePaths) {
        if (imageFilePaths == null || imageFilePaths.length == 0) {
            return;
        }
        int count = imageFilePaths.length;
        Icon[] iconArray = new Icon[count];
        for (int i=0; i < count; i++) {
            iconArray[i] = new ImageIcon(imageFilePaths[i]);
        }
        init(iconArray);
    }
    
    private void init(Icon[] images) {
        if (images == null || images.length == 0) {
            return;
        }
        // The caller's array is kept as is, so later changes to its elements show in the
        // animation.
        iImages = images;
        iCurrentIndex = 0;
        iNumImages = images.length;
        // the size is taken from the first image
        iSize = new Dimension(iImages[0].getIconWidth(),
                iImages[0].getIconHeight());
        iHaveImages = true;
    }
         
    // ----------------------------------------------------------------------------------    

    public void paintComponent(Graphics gc) {
        if (iHaveImages && iCurrentIndex >= 0 && iCurrentIndex < iImages.length) {
            iImages[iCurrentIndex].paintIcon(this, gc, 0, 0);
        }
    }
    
    public Dimension getPreferredSize() {
        return iSize;
    }

    public Dimension getMinimumSize() {
        return iSize;
    }
    
    public void Animate() {
        if (iHaveImages) {
            iCurrentIndex++;
            // Wraps after the last frame, so 3 frames play 0, 1, 2, 0, 1 and so on. With one frame
            // the index stays at 0 and each call only repaints.
            if (iCurrentIndex >= iNumImages) {
                iCurrentIndex = 0;
            }
            repaint();
        }
    }
    
    public void Reset() {
        if (iHaveImages) {
            iCurrentIndex = 0;
            repaint();
        }
    }
}
