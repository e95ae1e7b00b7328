/*
 * Shows the pictures stored for one round as a horizontal gallery of 150 by 150 thumbnails and
 * opens a tapped picture full screen. onCreate loads the round's pictures into a list and an
 * array. The inner adapter reads that array for each position: it decodes the image file at
 * reduced size, turns it upright from its EXIF orientation, crops the centre and draws a par badge
 * with the hole number on top. onResume reloads the pictures only while the round still has none,
 * then tells the adapter to refresh.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.models.RoundPicInfo;
import com.dalnotia.golfshotlibrary.utility.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class GalleryViewActivity extends BaseActivity 
{
	Gallery gallery;
	ImageView imgView;
	ImageAdapter imgAdapter=null;
	/**
	 * picInfos and picInfosArray hold the same pictures: the list gives the adapter's count and
	 * the array is indexed by gallery position, so both must be replaced together, as onCreate and
	 * onResume do.
	 */
	List<RoundPicInfo> picInfos=null;
	RoundPicInfo picInfosArray[]=null;
	/**
	 * The round id is kept in this static field and in the intent extras, so createIntent must be
	 * called before the activity starts; onCreate restores the field from the extras.
	 */
	static private String mroundId;
	static File downLoadedImgFile=null;
	
	public static Intent createIntent(Context context, String roundId)
	{  
		Intent intent = new Intent(context, GalleryViewActivity.class);
		mroundId=roundId;
		intent.putExtra("roundId", roundId);
		return intent;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.i("inside onCreate** for galllery view activity");
		if (getIntent().getStringExtra("roundId") != null)
			mroundId = getIntent().getStringExtra("roundId");
		// The pictures are loaded before the layout and adapter are set up, so the first getCount
		// already sees them.
		picInfos = RoundPicInfo.getRoundPics(mroundId);
		picInfosArray= picInfos.toArray(new RoundPicInfo[picInfos.size()]);
		L.i("array of Pics****" + picInfosArray.length);

		setContentView(R.layout.gallery_view);

		gallery = (Gallery) findViewById(R.id.gallery);
		imgAdapter = new ImageAdapter(this);
		gallery.setAdapter(imgAdapter);

		gallery.setSpacing(4);
		// The click handler is always attached; the toast is shown when the round has no pictures.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {

				// getImagePath gets the position, the stored local path and the picture uid, and
				// its result goes under the key fullImgPath to the full-screen activity.
				RoundPicInfo obj = new RoundPicInfo();
				
				Intent intent = new Intent(getApplicationContext(), GallerySelectedImageActivity.class);
				 intent.putExtra("fullImgPath", obj.getImagePath(position, picInfosArray[position].getLocalFPath(), picInfosArray[position].getPictureUid(), GalleryViewActivity.this));
				 
	            startActivity(intent);
			}
		});
		if (picInfos.size()<=0)
		{
			// A duration of 1 is Toast.LENGTH_LONG.
			Toast toast = Toast.makeText(this, R.string.NoPics, 1);  
			toast.show(); 
			}
	}

	/**
	 * Builds one thumbnail view per picture, reading the enclosing activity's picInfos and
	 * picInfosArray, so it shows whatever those fields hold when the gallery asks.
	 */
	public class ImageAdapter extends BaseAdapter {
		
		private Context mContext;
		int mGalleryItemBackground;

		public ImageAdapter(Context c) {
			mContext = c;
			// Only the first attribute of the GalleryView styleable is read, as a resource id that
			// is 0 when unset; the TypedArray must be recycled once read.
			TypedArray attr = mContext.obtainStyledAttributes(R.styleable.GalleryView);
			mGalleryItemBackground = attr.getResourceId(0, 0);
			attr.recycle();  
			}

		public int getCount() {
			return picInfos.size();
		}

		/**
		 * Items are known only by their position; the click handler and getView look the picture
		 * up in picInfosArray themselves.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			// convertView is not reused, so each call builds a new view; if the file cannot be
			// decoded, this empty ImageView is returned.
			ImageView imageView = new ImageView(mContext);
		
			RoundPicInfo rPicInfo = new RoundPicInfo();

			
			final int galleryWidth = 150;
			final int galleryHeight = 150;
			final int overlayX = 10;
			final int overlayY = 10;
			
			String fPath = rPicInfo.getImagePath(position,picInfosArray[position].getLocalFPath(),  picInfosArray[position].getPictureUid(), GalleryViewActivity.this);
			// The file is decoded at a power-of-two sample size that keeps both sides at least 150
			// pixels, so the later centre crop has enough pixels.
			Bitmap bm = decodeFile(new File(fPath), galleryWidth);
			if(bm !=null)
			{	
				try{
					ExifInterface exif = new ExifInterface(fPath);
					int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
	
					int rotationInDegrees = 0;
					L.i("image rotation in gallery preview ***" + rotation);
					// Only the three pure rotations map to an angle. The rotated copy replaces bm
					// before cropping, so width and height swap for 90 and 270.
					if(rotation != ExifInterface.ORIENTATION_NORMAL)
					{
					
						switch (rotation) {
						case ExifInterface.ORIENTATION_ROTATE_90: 
							rotationInDegrees = 90;						
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							rotationInDegrees = 180;						
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							rotationInDegrees = 270;														
							break;
						}
						
						L.i("image rotation in gallery preview rotating.....***" + rotation);
						Matrix matrix = new Matrix();
						matrix.postRotate(rotationInDegrees);
						bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
						L.i("image rotation in gallery preview rotating.....DONE***" + rotation);		
					}
				}catch(IOException e)
				{
					e.printStackTrace();
				}
				
				int parID=0;
				
				// Par 3 and par 4 get their own badge; any other par value gets the par 5 badge.
				if(picInfosArray[position].getHolePar() == 3 )
						parID=R.drawable.par_3;
				else if(picInfosArray[position].getHolePar() == 4) 
					parID=R.drawable.par_4;
			    else							
					parID=R.drawable.par_5;
				
				Bitmap holeOverlayImg=reduceImgSize(parID);
				Bitmap bmOverlay = Bitmap.createBitmap(galleryWidth, galleryHeight, bm.getConfig());
				Paint paint=new Paint();
				paint.setColor(Color.BLACK);
				paint.setAntiAlias(true);
				paint .setTextSize(18);
				paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				paint.setTextAlign(Paint.Align.CENTER);
				
			  String overlayHoleStr=String.valueOf(picInfosArray[position].getHoleNumber());
				
				Canvas canvasOverlay = new Canvas(bmOverlay);
				
				// Offsets centre the 150-pixel crop in the decoded image: a 250 by 200 bitmap
				// gives x = 50 and y = 25.
				int x = (bm.getWidth() - galleryWidth)/2;
				int y = (bm.getHeight() - galleryHeight)/2;
				
				canvasOverlay.drawBitmap(bm,new Rect(x, y, x+galleryWidth, y+galleryHeight), new Rect(0, 0, bmOverlay.getWidth(), bmOverlay.getHeight()),new Paint());
				canvasOverlay.drawBitmap(holeOverlayImg, new Rect(0,0, holeOverlayImg.getWidth(), holeOverlayImg.getHeight()), new Rect(overlayX, overlayY, holeOverlayImg.getWidth()+overlayX, holeOverlayImg.getHeight()+overlayY), new Paint());
				canvasOverlay.drawPoint(x, y, paint);
				// The hole number is centred across the badge. Its baseline sits at 63% of the
				// badge height, so a badge 60 pixels tall at offset 10 puts it at y = 10 + 37 =
				// 47.
				canvasOverlay.drawText(overlayHoleStr, ((holeOverlayImg.getWidth())/2)+overlayX, overlayY+(holeOverlayImg.getHeight())*63/100, paint);   			
				canvasOverlay.save();
				
				imageView.setImageBitmap(bmOverlay);
				
				imageView.setLayoutParams(new Gallery.LayoutParams(galleryWidth,
						galleryHeight));
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				 imageView.setBackgroundResource(mGalleryItemBackground); 
			}
			return imageView;
		}
		/**
		 * Decodes the par drawable and scales it to 60 by 60. It then works out a sample size from
		 * the first decode's out dimensions, decodes the resource again with that size and returns
		 * the second decode.
		 */
		private Bitmap reduceImgSize(int resourceDrawableId) {
			final int stubSize = 60;
			Bitmap bm = null;
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inJustDecodeBounds = false;
			bmpFactoryOptions.inDither = false;
			bm=BitmapFactory.decodeResource(getResources(), resourceDrawableId,bmpFactoryOptions);
			bm=Bitmap.createScaledBitmap(bm, stubSize, stubSize, false);
			
			L.i("size of recided image:" + bm.getWidth());
			L.i("size of recided image:" + bm.getHeight());
	
			int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (float) stubSize);
			int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) stubSize);
	
			if (heightRatio > 1 || widthRatio > 1) {
				if (heightRatio > widthRatio) {
					bmpFactoryOptions.inSampleSize = heightRatio;
				} else {
					bmpFactoryOptions.inSampleSize = widthRatio;
				}
			}
	
			bmpFactoryOptions.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeResource(getResources(),resourceDrawableId, bmpFactoryOptions);
	
			return bm;
		}

		/**
		 * Errors from close are ignored, so a failed close never stops decoding.
		 */
		private void closeStream(FileInputStream in) {
			try {
				in.close();
			} catch (IOException e) {}
		}

		/**
		 * Makes two passes over the file: the first reads only the bounds, the second decodes with
		 * the chosen sample size. It returns null when the file is missing.
		 */
		public Bitmap decodeFile(File f, int size){
			try {
				    int REQUIRED_SIZE=size;
			
					//decode image size
			        BitmapFactory.Options o = new BitmapFactory.Options();
			        o.inJustDecodeBounds = true;
			        FileInputStream in1 = new FileInputStream(f);
			        BitmapFactory.decodeStream(in1,null,o);
			        closeStream(in1);

			        //Find the correct scale value. It should be the power of 2.
			        
			        int width_tmp=o.outWidth, height_tmp=o.outHeight;
			        int scale=1;
			        while(true)
			        {
			                // Halving stops as soon as either side would fall below the required
			                // size. For a 1000 by 800 image and size 150: 500x400 (scale 2), then
			                // 250x200 (scale 4), then 125 < 150, so it stops at scale 4.
			                if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
			                break;
			                width_tmp/=2;
			                height_tmp/=2;
			                scale*=2;
			        }

			        //decode with inSampleSize
			        BitmapFactory.Options o2 = new BitmapFactory.Options();
			        o2.inSampleSize=scale;
			        
			        FileInputStream in2 = new FileInputStream(f);
			        Bitmap result = BitmapFactory.decodeStream(in2, null, o2);
			        closeStream(in2);
			        return result;
			        } catch (FileNotFoundException e) {}
			        return null;

		}
	}
	
	/**
	 * onResume also runs right after onCreate. The reload happens only while the list is empty, so
	 * pictures that arrive later appear once notifyDataSetChanged makes the gallery read getCount
	 * again.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();	
		if(picInfos.size()<=0)
		{
			L.i("inside resume** for galllery view activity");
			picInfos = RoundPicInfo.getRoundPics(mroundId);
			picInfosArray= picInfos.toArray(new RoundPicInfo[picInfos.size()]);
			imgAdapter.notifyDataSetChanged();
		}	
	}
}
