import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Class that holds references to an image (as a javax.microedition.lcdui.Image object)
 * to be used as a single sprite or for an animation frame.
 */
class ImageHolder {
	
	
	public 	Image image        = null;	
	
	int 	imageWidth       = 0;
	int 	imageHeight      = 0;
	int 	frameIndex;  
	
	String 	imagePath        = null;

	ImageHolder()                { 
	}

	ImageHolder( Image sourceImage ) { 
	  image  = sourceImage; 
	  imageWidth  = image.getWidth(); 
	  imageHeight = image.getHeight();
	}

	ImageHolder( String imagePath ) { 
	   loadImage( imagePath ); 
	}

	//Loads an image to the holder; returns 0 on success, -1 on failure
	public int loadImage( String newImagePath ) {

		try { 
			// The path is stored before loading, so after a failed load it names the failed file
			// while image and size keep their previous values.
			imagePath = newImagePath; 
			image=Image.createImage( newImagePath );
			imageWidth = image.getWidth(); imageHeight = image.getHeight();
 			return 0; } 
		catch (IOException e) { 
			return -1; 
		} 
	}
	
	/**
	 * imagePath is kept, so the holder still records which file it last loaded.
	 */
	public void unloadImage() { image = null; imageHeight = 0; imageWidth = 0; }
	public int getWidth() { return imageWidth; }	
	public int getHeight() { return imageHeight; }	

}
