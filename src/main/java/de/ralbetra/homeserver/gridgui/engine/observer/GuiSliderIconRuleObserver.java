package de.ralbetra.homeserver.gridgui.engine.observer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.GuiSlider;
import de.ralbetra.homeserver.util.Log;

/**
 * The GUI-Slider icon rule observer manipulates an imageView to correspond to
 * the GuiSlider state.<p>
 * The icon rule is used by:
 *  - Bargraph
 *  - ButtonSlider
 *  - Slider
 */
public class GuiSliderIconRuleObserver extends GuiElementIconRuleObserver {
	
	/** class identifying tag for the {@link Log} class */
	private static final String TAG = Log.getLogTag(GuiSliderIconRuleObserver.class);

	/** orientation of the slider reported by the GuiSlider GuiElement */
    private final GuiSlider.TemplateSliderType templateSliderType;

	/**
	 * This constructor sets all member variables and calls the super constructor
	 * to lay a foundation for a large image. The content is inserted later.
	 * @param area the area containing the top, left, width, and height to create
	 * @param view the view to manipulate
	 * @param wrapperArea the wrapper area of the slider
	 * @param cellCase the case value
	 * @param init whether or not to set default values on construct
	 * @param type the type of the slider this icon rule observer is at work with
	 */
    public GuiSliderIconRuleObserver(final Area area, final ImageView view, final Area wrapperArea, final String cellCase, final boolean init, final GuiSlider.TemplateSliderType type) {
		// A null is passed for the last parameter of the parent constructor.
		super(area, view, wrapperArea, cellCase, init, null);
		this.templateSliderType = type;
	}

	/**
	 * This method crops the image from the top according to the new value for bottom and
	 * moves it down by the cropped pixels.
	 */
	@Override
	public void bottomChanged(final int bottom, final int min, final int max) {
		if (image.getDrawable() != null) {
			redrawImage(new Runnable() {
				@Override
				public void run() {
					// get the current image
					Bitmap currentImage = ((BitmapDrawable) image.getDrawable()).getBitmap();

					// the necessary pixel to crop
					int newBottom = calulatePixelValue(bottom, max, min, wrapperArea.height);
					// Clamping to height - 1 keeps at least one pixel row, because createBitmap
					// rejects a zero height.
					if (newBottom >= currentImage.getHeight()) {
						newBottom = currentImage.getHeight() - 1;
					}

					// the bitmap cropped
					Bitmap imageToDraw = Bitmap.createBitmap(currentImage, 0, newBottom, currentImage.getWidth(), currentImage.getHeight() - newBottom);

					// recalculate the size of the image
					image.getLayoutParams().height = image.getLayoutParams().height - newBottom;
					((FrameLayout.LayoutParams) image.getLayoutParams()).topMargin = newBottom;

					setImageBitmap(imageToDraw);
				}
			});
		}
	}

	/**
	 * This method gets called when the range value changes. It adapts the image appropriately. The
	 * GuiSlider element requires this method because of templateSliderType client manipulates the image.
	 * In that case the super class must not set the icon, but this class instead
	 */
	@Override
	public void contentChanged(final String content) {
		// Passing false keeps the parent from setting the icon itself, since this class crops the
		// image afterwards.
		super.contentChanged(content, false);
	}

	/**
	 * This method crops the image to the width that corresponds to the new value for left.
	 */
	@
	Override
	public void leftChanged(final int left, final int min, final int max) {
		if (image.getDrawable() != null) {
			redrawImage(new Runnable() {

				@Override
				public void run() {

					Bitmap currentImage = ((BitmapDrawable) image.getDrawable()).getBitmap();

					// the necessary pixel to crop
					int newWidth = calulatePixelValue(left, min, max, wrapperArea.width);
					// The width is kept between 1 and width - 1 because createBitmap needs a
					// positive width that fits inside the source.
					if (newWidth <= 0) {
						newWidth = 1;
					} else if (newWidth >= currentImage.getWidth()) {
						newWidth = currentImage.getWidth() - 1;
					}

					// the bitmap cropped
					Bitmap imageToDraw = Bitmap.createBitmap(currentImage, 0, 0, newWidth, currentImage.getHeight());

					// recalculate the size of the image
					image.getLayoutParams().width = calulatePixelValue(left, min , max, wrapperArea.width);

					setImageBitmap(imageToDraw);
				}

			});
		}
	}

	/**
	 * This method crops the image from the left according to the new value for right and
	 * moves it right by the cropped pixels.
	 */
	@
	Override
	public void rightChanged(final int right, final int min, final int max) {
		if (image.getDrawable() != null) {

			redrawImage(new Runnable() {
				@Override
				public void run() {
					// get the current image
					Bitmap currentImage = ((BitmapDrawable) image.getDrawable()).getBitmap();

					// the necessary pixel to crop
					int newRight = calulatePixelValue(right, max, min, wrapperArea.width);
					if (newRight >= currentImage.getWidth()) {
						newRight =  currentImage.getWidth() - 1;
					}

					// the bitmap cropped
					Bitmap imageToDraw = Bitmap.createBitmap(currentImage, newRight, 0, currentImage.getWidth() - newRight, currentImage.getHeight());

					// recalculate the size of the image
					image.getLayoutParams().width = image.getLayoutParams().width - newRight;
					((FrameLayout.LayoutParams) image.getLayoutParams()).leftMargin = newRight;

					setImageBitmap(imageToDraw);
				}
			});
		}
	}

	/**
	 * This method crops the image to the height that corresponds to the new value for top.
	 * Only top down sliders are handled.
	 */
	@
	Override
	public void topChanged(final int top, final int min, final int max) {
		if (GuiSlider.TemplateSliderType.TOP_DOWN == templateSliderType) {
			if (image.getDrawable() != null) {
				redrawImage(new Runnable() {

					@Override
					public void run() {
						// get the current image
						Bitmap currentImage = ((BitmapDrawable) image.getDrawable()).getBitmap();

						// the necessary pixel to crop
						int newTop = calulatePixelValue(top, min, max, wrapperArea.height);
						// At least one row is kept because createBitmap rejects a zero height, and
						// the height is limited to the bitmap height so it fits inside the source.
						if (newTop <= 0) {
							newTop = 1;
						} else if (newTop > currentImage.getHeight()) {
							newTop = currentImage.getHeight();
						}

						// the bitmap cropped
						Bitmap imageToDraw = Bitmap.createBitmap(currentImage, 0, 0, currentImage.getWidth(), newTop);

						// recalculate the size of the image
						image.getLayoutParams().height = calulatePixelValue(top, min, max, wrapperArea.height);

						setImageBitmap(imageToDraw);
					}

				});
			}
		} else if (GuiSlider.TemplateSliderType.BOTTOM_UP == templateSliderType) {
			// nothing to do for bottom up sliders
		}
	}

}
