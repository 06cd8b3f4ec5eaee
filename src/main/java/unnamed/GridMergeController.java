/*
 * Builds and fills a grid collage canvas, with one shaped photo piece per image, sized to fit the
 * screen at the saved aspect ratio. The constructor copies state from the CollageSettings
 * singleton, resetting margins, corner scale and roundness on a first build. buildLayout then runs
 * a fixed pipeline: free old bitmaps, size the canvas, load piece data, attach the pieces, record
 * sizes, restore overlays, compute clip regions, and finally decode the bitmaps on a background
 * thread. attachTo and refresh look up the piece views by id i+1 and bind each to pieceData entry
 * i, so both expect pieceData to line up with images. The pieceData list is shared with the decode
 * thread and guarded by locking on it.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fendaro.collage.activities.CollageActivity;
import com.fendaro.collage.view.PhotoView;
import com.fendaro.lib.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class GridMergeController extends CollageLayoutBase{

	/**
	 * isInitial marks a first build: only then are the edit flag, background, margins, corner
	 * scale and roundness reset in the settings singleton.
	 */
	public GridMergeController(boolean isInitial,Activity activity,PhotoItem[] images, ProgressHandler renderHandler,
			PhotoView photoView, DoodleView doodleView) {
		super();
		this.isInitial = isInitial;
		this.activity = activity;
		this.images = images;
		this.renderHandler = renderHandler;
		this.photoView= photoView;
		this.doodleView= doodleView;
		
		activity.getWindow().setFormat(PixelFormat.OPAQUE);

		CollageSettings collageSet = CollageSettings.getInstance();
		if (isInitial) {

			collageSet.setEdited(false);

			// restore some values.
			if (collageSet.getGenre() == 1) {
				// For genre 1 the first image fits inside its piece unless fill-frame is set, and
				// the canvas is forced square.
				if(collageSet.isFillFrame()){
					this.images[0].fitToView = false;
				}
				else{
					this.images[0].fitToView = true;
				}
				collageSet.setAspectRatio(1.0f);
				collageSet.setBackgroundIndex(0);
			} else if (collageSet.getGenre() == 2) {
				this.images[0].fitToView = false;
				collageSet.setBackgroundIndex(-2);
			}

			collageSet.setBackgroundChanged(false);

			if (collageSet.isFitToBorder()) {// fit to border
				// The margin is picked by image count, so three images read GRID_SPACING[2] and
				// use it for both the border and inner margins.
				int margin = CollageConstants.GRID_SPACING[images.length-1];
				collageSet.setBorderMode(1);
				collageSet.setBorderMargin(margin);
				collageSet.setInnerMargin(margin);
			} else {// fit to image
				collageSet.setBorderMargin(0);
				collageSet.setInnerMargin(0);
			}
			if (collageSet.getShapeIndex() != 0) {
				collageSet.setCornerScale(1.45f);
			} else {
				collageSet.setCornerScale(0);
			}
			collageSet.setRoundness(0);
		}
		// Genre 4 turns off fit-to-view on every construction, not only on a first build.
		if(collageSet.getGenre()==4){
			this.images[0].fitToView = false;
		}

		// Items saved by saveState come back through the singleton; if it holds none, pendingItems
		// keeps its earlier value.
		if(CollageSettings.getInstance().getPendingItems()!=null){
			pendingItems = CollageSettings.getInstance().getPendingItems();
		}
		this.layoutIndex= collageSet.getLayoutIndex();
		this.bgColor= collageSet.getBorderSize();
		this.shapeIndex= collageSet.getShapeIndex();
		this.bgPatternRow = collageSet.getMarginX();
		this.bgPatternIndex = collageSet.getMarginY();
		this.pendingDoodles= collageSet.getPendingDoodles();
		// Integer division: a mode value of 12 gives mode 2.
		this.currentMode = collageSet.getModeValue()/5;

		layoutIndexes = CollageConstants.layoutIndexes;
	
	}
	
	/**
	 * Replaces canvasLayout with a freshly inflated canvas whose size fits the screen at the
	 * settings' aspect ratio multiplied by scale, and drops any previous background view.
	 */
	public void buildGrid(){
		if(canvasLayout != null){
			canvasLayout.removeAllViews();
		}
		
		// For genre 2 the aspect ratio is taken from the first image file's pixel size, read from
		// its header alone without decoding the pixels.
		if(CollageSettings.getInstance().getGenre() == 2){
		    //grids, judge h, w here, but not in the background, otherwise w,h differs from this.
			PhotoItem photoItems[] = CollageSettings.getInstance().getPhotoItems();
			
		    // read only the image bounds.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			
			String filename = null;
			if(images[0].getCustomName()!=null){
				filename = images[0].getCustomName();
			}
			else{
				filename = images[0].getLabel();
			}
			BitmapFactory.decodeFile(filename, opts);
			float w = opts.outWidth;
			float h = opts.outHeight;
			float ratio;
			CollageSettings.getInstance().getAspectRatio();
			// If the bounds could not be read, both sizes stay 0 and the saved aspect ratio is
			// used unchanged.
			if(w != 0 || h!= 0){
				int degree = ExifUtil.getRotation(filename)/90;
				// An EXIF rotation of 90 or 270 degrees turns the stored image sideways, so a
				// 4000x3000 file counts as 3000 wide by 4000 high.
				if(degree%2 == 1){
					w = opts.outHeight;
					h = opts.outWidth;
				}

				// A page rotation that is a multiple of 180 keeps w/h (3000/4000 = 0.75). Any other
				// value stores h/w (about 1.33).
				if(photoItems[0].pageRotation%180 == 0){
					ratio = w/h;
					CollageSettings.getInstance().setAspectRatio(ratio);
				}
				else{
					ratio = h/w;
					CollageSettings.getInstance().setAspectRatio(ratio);
				}
				
			}
			
			
		}

		float r = CollageSettings.getInstance().getAspectRatio();
		screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

		// The screen size is always treated as portrait, with the larger side as the height, so
		// the canvas size does not depend on the current orientation.
		if(screenHeight < screenWidth){
			int heightTemp = screenHeight;
			screenHeight = screenWidth;
			screenWidth = heightTemp;
		}
		float titleHeight = activity.getResources().getDimension(R.dimen.image_merger_title_height);
		float marginTop = activity.getResources().getDimension(com.fendaro.collage.R.dimen.ad_margin_top);
		float adHeight = activity.getResources().getDimension(com.fendaro.collage.R.dimen.ad_layout_height);
		float bottomButtonHeight = activity.getResources().getDimension(com.fendaro.image.R.dimen.grid_bottomBtn_height);

		// show or hide the logo banner.
		View logoLayout = activity.findViewById(com.fendaro.collage.R.id.logo_layout);
		if (logoLayout != null) {
			if(PrefsHelper.getInstance().getBoolean(activity, "grid", true) && (DeviceUtils.getDeviceType(activity) != 1)){
				if(!AppConfig.adsDisabled) {
					logoLayout.setVisibility(View.VISIBLE);
					if (activity instanceof CollageActivity) {
						CollageActivity collageActivity = (CollageActivity) activity;
						if (collageActivity.pendingRefresh) {
							collageActivity.pendingRefresh = false;
							collageActivity.showBanner();
						}
					}
				} else {
					logoLayout.setVisibility(View.GONE);
				}
			}else{
				logoLayout.setVisibility(View.GONE);
				
			}
		}

		// When the banner is hidden it takes no height; when it is shown, its real layout height,
		// if positive, replaces the dimension resource.
		if (logoLayout != null && logoLayout.getVisibility() == View.VISIBLE) {
			View logo_lo = logoLayout.findViewById(com.fendaro.collage.R.id.logo_lo);
			if (logo_lo != null) {
				int adHeightLocal = logo_lo.getLayoutParams().height;
				if (adHeightLocal > 0) {
					adHeight = adHeightLocal;
				}
			}
		}else {
			adHeight = 0;
		}

		// The canvas height is whatever is left after the title, top margin, banner, bottom
		// buttons and the configured bottom offset.
		int canvasH = (int)(screenHeight - titleHeight - marginTop - adHeight - bottomButtonHeight - AppConfig.bottomOffset);

		int canvasW ;
		// With a 1080-wide screen and 1500 px left: a ratio of 0.5 is below 0.72, so the canvas is
		// 750x1500; a ratio of 1.0 is not, so it becomes 1080x1080.
		if (r < (float)screenWidth/(float)canvasH) {
			canvasW = (int)(canvasH * r);
		}else {
			canvasW = screenWidth;
			canvasH = (int)((float)canvasW/r);
		}
		
		// scale drops to 0.75 or 0.5 after an out-of-memory retry, so 1080x1080 shrinks to 810x810
		// and then to 540x540.
		canvasW *= scale;
		canvasH *= scale;
	
		
		
		 canvasLayout = (ViewGroup) LayoutInflater.from(activity).inflate(com.fendaro.collage.R.layout.canvas_grid, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.width = canvasW;
		params.height = canvasH;
		canvasLayout.setLayoutParams(params);
			
		mergerLayout = (RelativeLayout)canvasLayout.findViewById(com.fendaro.collage.R.id.merger_lo);
		backgroundChanger = (LinearLayout)canvasLayout.findViewById(com.fendaro.collage.R.id.background_changer);
		backgroundChanger.removeAllViews();
		backgroundView = null;
	
		return;
	}
	
	@Override
	public void buildLayout(){
		try{
			recycleBitmaps();

			renderHandler.updateProgress(11, 0);
			// step 1, initialize canvas for all images.
			
			buildGrid();
			renderHandler.updateProgress(12, 0);
			
			int width = mergerLayout.getLayoutParams().width;
			int height = mergerLayout.getLayoutParams().height;
			
			// step 2, prepare all shapes data pool.
			buildPieces(width, height);
			renderHandler.updateProgress(13, 0);


			// step 3, attach all shape data to layout, establish the whole structure.
			// step 4, capture initial  variable for further operation.
			
			attachToLayout(mergerLayout);
			renderHandler.updateProgress(14, 0);

			captureSize();
			renderHandler.updateProgress(15, 0);
			
			renderHandler.updateProgress(16, 0);

			renderHandler.updateProgress(17, 0);

			syncViewSizes();
			renderHandler.updateProgress(18, 0);

			syncPieces();
			
			renderHandler.updateProgress(19, 0);
			// Regions are computed from the merger layout's size, while decoding uses the outer
			// canvas size read just below.
			computePolygonPaths(mergerLayout.getLayoutParams().width, mergerLayout.getLayoutParams().height);
			renderHandler.updateProgress(20, 0);
			
			int viewWidth = canvasLayout.getLayoutParams().width;
			int viewHeight = canvasLayout.getLayoutParams().height;
			// step 5, decode pool images and cut regions.
			decodeBitmapsAsync(viewWidth, viewHeight);
			
		}catch(OutOfMemoryError e){
			// Every failure recycles all decoded bitmaps. Only the two listed error messages
			// trigger a retry at a smaller scale, 1.0 then 0.75 then 0.5; a failure at 0.5 resets
			// scale to 1.0 and reports 142. Any other message, including the "oom" thrown for a
			// missing shape, resets scale and reports 143.
			recycleBitmaps();
			
			if(e.getMessage()!=null && (e.getMessage().equals("iwekdlapxpaka") || e.getMessage().equals("podjfawof3cxc"))){
				// try to load the affordable layout.
				if(scale == 1.0f){
					scale = 0.75f;
					
					messageHandler.sendEmptyMessage(msgRebuild);
				}
				else if(scale == 0.75f){
					scale = 0.5f;

					messageHandler.sendEmptyMessage(msgRebuild);

				}
				else{
					scale = 1.0f;
					sendPieceUpdate(142);
				}
			}
			else{
				scale = 1.0f;
				sendPieceUpdate(143);
			}
			
		}
	}
	
	/**
	 * A one-shot layout path in the settings takes priority and is cleared after use; otherwise
	 * the layout is built from the layout index and the canvas size.
	 */
	private void buildPieces(int width, int height){
		// load pool.
		if(CollageSettings.getInstance().getLayoutPath()!=null){
			LayoutBuilder.getInstance().buildFromPath(activity, pieceData, CollageSettings.getInstance().getLayoutPath());
			CollageSettings.getInstance().setLayoutPath(null);
		}
		else{
			LayoutBuilder.getInstance().build(activity, pieceData, layoutIndexes, layoutIndex, width, height, images.length);
		}
	}
	
	/**
	 * Cell i is loaded with images[i], so images must have at least as many entries as pieceData.
	 */
	private void decodeBitmapsAsync(final int viewWidth, final int viewHeight){
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					boolean failed = false;
					int index = 0;

					// Holding the lock keeps recycleBitmaps from clearing or recycling the list
					// while it is being loaded.
					synchronized(pieceData){
						for (int i = 0; i < pieceData.size(); i++) {
							Bitmap bitmap = pieceData.get(i).load(activity, images[i], viewWidth, viewHeight, shapeIndex);

							// The first null or recycled bitmap stops the loop. Everything is then
							// freed, and message 1795 carries the failing image's key to
							// messageHandler.
							if(bitmap == null || bitmap.isRecycled()){
								failed = true;
								index = i;
								break;
							}
							else{
								// Progress grows by 5 per image from 25, so three images report
								// 25, 30 and 35.
								renderHandler.updateProgress(i*5+25, 0);
							}
						}
					}
					
					if(failed){
						recycleBitmaps();
		           		Message msg = Message.obtain();
		           		msg.what = 1795;
		           		msg.obj = images[index].key;
		           		messageHandler.sendMessage(msg);
					}
					else{
						// On success message 2755 goes to renderHandler.
						Message msg = renderHandler.obtainMessage(2755);
						msg.sendToTarget();
					}

					
				} catch (OutOfMemoryError error) {
					recycleBitmaps();

					sendPieceUpdate(141);
				}
			}
			
		}).start();
							
	}
	
	/**
	 * Gives the photo and doodle overlays the background area's layout params so they cover the
	 * same area, and tells the doodle view its pixel size.
	 */
	private void syncViewSizes(){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundChanger.getLayoutParams();
		if(photoView!=null){
			photoView.setLayoutParams(params);
		}
		if(doodleView!=null){
			doodleView.setLayoutParams(params);
			doodleView.setViewWidth(params.width);
			doodleView.setViewHeight(params.height);
		}
	}

	/**
	 * The size is read from the background changer's layout params before createBackground runs.
	 */
	private void captureSize(){

		// capture current size for further operations.
		canvasWidth = backgroundChanger.getLayoutParams().width;
		canvasHeight = backgroundChanger.getLayoutParams().height;
		createBackground();
		
	}
	
	/**
	 * For each image, turns the percentage shape into pixels. Its region is offset to the piece's
	 * position in the canvas and is used as the clip area, while path is an outline pushed 1 px
	 * outward.
	 */
	private void computePolygonPaths(int width, int height){
		for(PhotoItem item : images){
			// re-calculate polygon region.
			ShapeInfo info = item.shape;
			// A missing shape is reported as an out-of-memory error so that buildLayout's catch
			// handles it.
			if(info == null){
				throw new OutOfMemoryError("oom");
			}

			// Percentages scale by the full size: a leftPercent of 25 on a 1000 px canvas gives
			// offsetX 250.
			int offsetX = Math.round(info.leftPercent * width / 100.0f);
			int offsetY = Math.round(info.topPercent * height / 100.0f);
			int right = Math.round(info.widthPercent * width / 100.0f) + offsetX;
			int bottom = Math.round(info.heightPercent * height / 100.0f) + offsetY;
			
			if(info.isPolygon){
				Path regionPath = new Path();
				PointF p = info.relativePoints.get(0);
				float x = p.x;
				float y = p.y;
				float sx = x * width /100;
				float sy = y * height /100;
				regionPath.moveTo(sx + offsetX, sy + offsetY);

				for(int i = 1; i < info.relativePoints.size(); i++){
					p = info.relativePoints.get(i);
					x = p.x;
					y = p.y;
					sx = x * width /100;
					sy = y * height /100;
					regionPath.lineTo(sx + offsetX, sy + offsetY);
				}
				
				regionPath.close();
				RectF rectF = new RectF();
				regionPath.computeBounds(rectF, true);
				// The polygon region is the path clipped to its own bounding box.
				info.region.setPath(regionPath, new Region((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom));
			}
			else{
				info.region.set(offsetX, offsetY, right, bottom);
			}
			
			Path path = new Path();
			List<PointF> points = info.relativePoints;
			int pointCount = points.size();
			
			// each point is pushed one pixel away from the center.
			float outset = 1.0f;
			// Each coordinate moves 1 px away from the center on its own axis and is clamped at 0.
			// With width 400 and center (50,50), the point (0,0) becomes (-1,-1) and is clamped to
			// (0,0), while (100,100) becomes (401,401).
			float centerX = info.center.x;
			float centerY = info.center.y;
			PointF firstPoint = points.get(0);
			float firstX = firstPoint.x;
			float firstY = firstPoint.y;
			float startX,startY;
			
			if(firstX < centerX)startX = firstX * width /100 - outset;
			else startX = firstX * width /100 + outset;
			if(firstY < centerY)startY = firstY * height /100 - outset;
			else startY = firstY * height /100 + outset;
			
			if(startX < 0) startX = 0;
			if(startY < 0) startY = 0;
			
			path.moveTo(startX, startY);
			
			for(int i = 1; i < pointCount; i++){
				PointF oldPoint = points.get(i);
				float oldX = oldPoint.x;
				float oldY = oldPoint.y;
				float newX,newY;
				
				if(oldX < centerX)newX = oldX * width /100 - outset;
				else newX = oldX * width /100 + outset;
				if(oldY < centerY)newY = oldY * height /100 - outset;
				else newY = oldY * height /100 + outset;
				
				if(newX < 0) newX = 0;
				if(newY < 0) newY = 0;
				
				path.lineTo(newX, newY);
			}
			
			path.close();
			
			info.path = path;
		}
	}

	private void attachToLayout(RelativeLayout layout){
		try {
			LayoutBuilder.getInstance().attachPieces(canvasLayout, layout, backgroundChanger,activity,images, false, pieceData);
		} catch (XmlPullParserException e) {

		}catch (IOException e) {

		}
	}

	@Override
	public void reloadSwapped(int left, int right) {

	}

	@Override
	public void syncPieces() {
		// restore background & items.
		if (photoView != null) {
			if (pendingItems != null && pendingItems.size() > 0) {
				if (photoView.getItems().size() == 0) {
					for (CollageItem item : pendingItems) {
						if (!(item instanceof BaseItem)) {
							item.selected = false;
							photoView.addItem(item);
						}
					}
					((CollageActivity)activity).notifyCanvasChanged();
				}
				pendingItems.clear();
			}else {
				((CollageActivity)activity).notifyCanvasChanged();
			}
			if (pendingDoodles != null && pendingDoodles.size() > 0) {
				if (doodleView != null && doodleView.getDoodleList().size() == 0) {
					doodleView.getDoodleList().addAll(pendingDoodles);
				}
				pendingDoodles.clear();
			}
			
			int viewWidth = photoView.getLayoutParams().width;
			int viewHeight = photoView.getLayoutParams().height;
			
			// Stickers store positions against the old view bounds; these are rescaled to the new
			// size.
			for(CollageItem item : photoView.getItems()){
				if(item instanceof TextSticker){
					TextSticker sticker = (TextSticker)item;
					float savedCenterX = sticker.translateX;
					float savedCenterY = sticker.translateY;
					// If the bounds grow from 500 to 1000 px, scaleX is 2 and a saved center x of
					// 100 moves to 200.
					float scaleX = (float)viewWidth/sticker.boundsWidth;
					float scaleY = (float)viewHeight/sticker.boundsHeight;
					sticker.boundsWidth = viewWidth;
					sticker.boundsHeight = viewHeight;
					sticker.refreshLayout();
					sticker.translate(-savedCenterX, -savedCenterY);
					sticker.setTransform(sticker.scale * scaleX, sticker.rotation, scaleX * savedCenterX, scaleY * savedCenterY);
					sticker.refreshTiles();
					item.selected = false;
				}
				else if(item instanceof StickerItem){
					StickerItem sticker = (StickerItem)item;
					// Old bounds of zero would divide by zero, so the translation is scaled only
					// when both are positive; 120 at 600 px becomes 180 at 900 px.
					if (sticker.boundsWidth > 0 && sticker.boundsHeight > 0) {
						sticker.translateX *= (float) viewWidth / (float) sticker.boundsWidth;
						sticker.translateY *= (float) viewHeight / (float) sticker.boundsHeight;
					}
					sticker.boundsWidth = viewWidth;
					sticker.boundsHeight = viewHeight;
					sticker.updateMatrix();
				}
			
			}
		}
	}



	@Override
	public void releaseViews() {
		// isDestroyed makes any later attachTo call return at once.
		isDestroyed= true;	
		if (canvasLayout != null) {
			canvasLayout.removeAllViews();
		}
		
		recycleBitmaps();
	}

	@Override
	public void setFitToView(int index, boolean fitToView) {
		// Uses the piece view with id index+1 and pieceData entry index, after resetting every
		// transform field of the image to identity.
		if(pieceData == null || pieceData.size() == 0){
			return;
		}
		
		// merger layout.
		ShapeImageView mergerPieceView = (ShapeImageView)canvasLayout.findViewById(index+1);
		
		ImageCell holder = pieceData.get(index);
		// reset the item's transform.
		images[index].fitToView = fitToView;
		images[index].scale = 1.0f;
		images[index].translateX = 0;
		images[index].translateY = 0;
		images[index].rotationDegrees = 0;
		images[index].mirror = 0;
		images[index].scaleX = 1;
		images[index].scaleY = 1;

		mergerPieceView.item = images[index];
		mergerPieceView.setBitmap(holder.bitmap);

	}
	
	@Override
	public void attachTo(RelativeLayout layout, View.OnTouchListener listener, View.OnClickListener cb) {
		if(isDestroyed){
			return;
		}
		
		// restore the background view.
		if(backgroundView != null){
			// The background view is added back only if the changer holds no child, so it is never
			// added twice.
			if(backgroundChanger.getChildCount() == 0)backgroundChanger.addView(backgroundView);
		}

		renderHandler.updateProgress(75, 0);
			
		// Pieces are attached only when every image has a holder. If a piece view is missing, the
		// layout is rebuilt, which reattaches later, and this call stops.
		if(pieceData.size() == images.length){
			for (int i = 0; i < images.length; i++) {
				ShapeImageView piece = (ShapeImageView) mergerLayout.findViewById(i + 1);
				if(piece == null){
					buildLayout();
					return;
				}
				
				// The piece's pixel size is the canvas size times its percentage: a width of 1000
				// at 50 percent gives 500.
				float scaleX = pieceData.get(i).canvasWidth;
				float offsetX = scaleX * pieceData.get(i).shape.widthPercent /100;
				float scaleY = pieceData.get(i).canvasHeight;
				float offsetY = scaleY * pieceData.get(i).shape.heightPercent/100;
				
				piece.computeBaseScale(offsetX, offsetY, pieceData.get(i).bitmap);
				piece.setBitmap(pieceData.get(i).bitmap);
				renderHandler.updateProgress(i*2+76, 0);
			}
			
			// Each overlay is detached from its old parent before being added, since a view can
			// have only one parent. The doodle view is added first and the photo view last, so the
			// photo view is drawn on top.
			if(doodleView != null){
				ViewGroup v = (ViewGroup)doodleView.getParent();
				if(v!= null)v.removeView(doodleView);
				canvasLayout.addView(doodleView);
			}
			
			if(photoView != null){
				ViewGroup v = (ViewGroup)photoView.getParent();
				if(v!=null)v.removeView(photoView);
				canvasLayout.addView(photoView);
			}
			
			 RelativeLayout.LayoutParams mergerLayoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
			 mergerLayoutParams.setMargins(0, 0, 0, (int) activity.getResources().getDimension(com.fendaro.collage.R.dimen.mergelayout_marginBottom));
			 layout.setLayoutParams(mergerLayoutParams);
			 
			// The host layout is emptied so it holds only the new canvas.
			layout.removeAllViews();
			layout.addView(canvasLayout);
	        
	        // attach touch listener.
	        mergerLayout.setOnTouchListener(listener);

		}
		
		
	}
	
	@Override
	public void saveState(){
		// pendingDoodles is created even without a photo view, because the doodle branch below
		// appends to it.
		if(pendingDoodles==null){
			pendingDoodles = new ArrayList<>();
		}
		
		if(photoView != null){
			if(pendingItems==null){
				pendingItems = new ArrayList<>();
			}
			// Items replace an earlier save's and are published to the settings singleton. The
			// doodle list is cleared so that the next syncPieces sees it empty and restores the
			// saved doodles.
			pendingItems.clear();
			pendingItems.addAll(photoView.getItems());
			CollageSettings.getInstance().setPendingItems(pendingItems);
		}
		if(doodleView != null){
			pendingDoodles.addAll(doodleView.getDoodleList());
			CollageSettings.getInstance().setPendingDoodles(pendingDoodles);
			doodleView.getDoodleList().clear();
		}
	}
	

		
	@Override
	public void swapPhotos(int left, int right) {
	
	}

	@Override
	public void refresh(int type) {
		attachToLayout(mergerLayout);
		computePolygonPaths(mergerLayout.getLayoutParams().width, mergerLayout.getLayoutParams().height);
		
		// update pieces; type 1 marks them selected.
		if (pieceData.size() == images.length) {
			for (int i = 0; i < images.length; i++) {
				ShapeImageView piece = (ShapeImageView) mergerLayout.findViewById(i + 1);
				// A missing piece view triggers a full rebuild, and the rest of the refresh is
				// skipped.
				if(piece == null){
					buildLayout();
					return;
				}
				
				float scaleX = pieceData.get(i).canvasWidth;
				float offsetX = scaleX * pieceData.get(i).shape.widthPercent /100;
				float scaleY = pieceData.get(i).canvasHeight;
				float offsetY = scaleY * pieceData.get(i).shape.heightPercent/100;
				
				piece.computeBaseScale(offsetX, offsetY, pieceData.get(i).bitmap);
				piece.selected = type == 1;
				piece.invalidate();
			}
		}
	}
	

	/**
	 * Safe to call repeatedly: an empty list does nothing, and null cells are skipped.
	 */
	private void recycleBitmaps(){
		if (null != pieceData) {
			// Locks the same list as the decode thread. Clearing it makes the size checks in
			// setFitToView and attachTo treat the data as absent.
			synchronized(pieceData){
				for (ImageCell ic : pieceData) {
					if(ic != null) ic.recycle();
				}
				pieceData.clear();
			}
		}
	}

}
