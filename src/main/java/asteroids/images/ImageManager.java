/*
 * Loads the game's PNG images from class resources once, in the constructor, and hands them out
 * through getters. A failed load is rethrown as an IOException without a checked declaration on
 * the loading methods, so it escapes from the constructor or from a later loadImages call.
 */
package asteroids.images;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageManager {
	private Image shipImage;
	private Image asteroidImage;
	private Image explosionImage;
	private Image lifeImage;
	private Image shotImage;
	private Image miniAsteroidImage;


	public ImageManager() throws IOException {
		loadImages();
	}
	
	public void loadImages(){
		shipImage = loadImage("ship.png");
		asteroidImage = loadImage("asteroid.png");
		explosionImage = loadImage("explode.png");
		lifeImage = loadImage("life.png");
		shotImage = loadImage("shot.png");
		miniAsteroidImage = loadImage("miniasteroid.png");		
	}
	
	private Image loadImage(String path){
		try{
			// The path has no leading slash, so it resolves relative to this class's package.
			InputStream stream = this.getClass().getResourceAsStream(path);
			try {
				return Image.createImage(stream);
			} finally {
				// The finally block closes the stream whether or not createImage succeeds.
				stream.close();
			}
		} catch (IOException e) {
			// Rethrown unchecked from here; the constructor declares IOException for its callers.
			throw sneakyThrow(new IOException("Unable to load image: " + path));
		}
	}

	public Image getMiniAsteroidImage() {
		return miniAsteroidImage;
	}

	public Image getAsteroidImage(){
		return asteroidImage;
	}

	public Image getExplosionImage(){
		return explosionImage;
	}

	public Image getShipImage(){
		return shipImage;
	}

	public Image getLifeImage(){
		return lifeImage;
	}

	public Image getShotImage(){
		return shotImage;
	}

	/*
	 * Throws the given exception without declaring it.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at runtime, so the original IOException propagates
		// unchanged. The RuntimeException return type exists only so callers can write throw
		// before the call.
		throw (T) thrown;
	}

}
