/*
 * Custom view that lays out several pictures, each clipped to a polygonal region, and lets the
 * user drag a picture within its region, drop it on another region to swap the two pictures, or
 * pinch to zoom it. setPics sizes the view from the screen and fixes the region count, so it must
 * run before setPathCoordinate. setPathCoordinate builds the outlines, resets per-region offsets
 * and zoom, and decodes one bitmap per region. onTouchEvent records each gesture in fields
 * (touched region, offsets, pinch anchor, mode) and invalidates, and onDraw reads those fields to
 * paint each region and, during a cross-region drag, a half-transparent copy under the finger.
 * Several fields are static, so all instances share the mode, zoom ratio, touched region and
 * coordinate list.
 */
package com.velroto.moa.puzzle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.velroto.moa.puzzle.entity.Coordinates;
import com.velroto.moa.puzzle.entity.ImageBean;
import com.velroto.moa.puzzle.entity.ImageItem;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Region i pairs coordinateSetList entry i (its outline) with pics entry i; every per-region array
 * holds pathNum entries.
 */
public class PuzzleView extends View{
	/**
	 * Top-left corner where the touched region's picture is drawn during a pinch, computed in
	 * ACTION_MOVE.
	 */
	private float newX ;
	private float newY;
    /**
     * Rectangle covering the whole view; it clips the dragged ghost image so the ghost can cross
     * region outlines but stays inside the view.
     */
    private Path movePath;
    private int viewWdh;
    private int viewHgt;
    /**
     * Static, so shared by all instances; holds the current finger span divided by the span at
     * pinch start, and is reset to 1 when a second finger goes down.
     */
    private static float SCALE=1; //缩放比例
    private static final int NONE= 0;  //动作状态无
    private static final int DRAG= 1; //动作状态平移
    private static final int ZOOM= 2; //动作状态缩放
    /**
     * Static like SCALE; set to DRAG on first finger down and to ZOOM on second finger down, and
     * stays ZOOM until the next first-finger down.
     */
    private static int mode = NONE; //动作状态
    private boolean isMove = false;
    private boolean isInitBitmap = true;
    /**
     * Index of the region outlined in red as the drop target; 100 means none, which matches no
     * index while there are at most 100 regions.
     */
    private  int isRed = 100;
    private PointF startPoint = new PointF();  //移动位置
    private PointF midPoint = new PointF();  //中间位置
    /**
     * Finger span when the pinch began; SCALE is measured against it.
     */
    private float oriDis = 1f; 
    private static int MARGIN_HEIGHT;
    private int pathNum;
    /**
     * Live displacement of the current drag from the down point; it is committed into pathOffset
     * only on ACTION_UP.
     */
    float pathOffsetX, pathOffsetY;
    /**
     * Where the first finger went down.
     */
    float ptx, pty;
    /**
     * Centre of the ghost image drawn while dragging across regions.
     */
    float moveptx, movepty;
    /**
     * Ghost size, computed once per drag while isInitBitmap is true.
     */
    float moveW, moveH;
    float movescale;
    private static int currentView;
    /**
     * Static list of region outlines, one entry per picture; its order defines the region indices.
     */
    private static List<ImageItem> coordinateSetList; 
    private List<ImageBean> pics;
    private Path [] path;
    private Bitmap [] bitmaps;
    /**
     * True only for the region hit by the current gesture's first finger; it gates drag, zoom and
     * swap handling.
     */
    private boolean [] bitmapsFlag;
    private float [] [] pathLT;
    /**
     * Committed displacement of each region's picture from the region's top-left, added in
     * drawScene.
     */
    private float [] [] pathOffset;
    /**
     * Accumulated zoom per region, multiplied in when a pinch ends and applied whenever the bitmap
     * is rebuilt.
     */
    private float [] bitmapsScale;
    private Context context;
    public PuzzleView(Context context) {
        super(context);
        this.context = context;
    }
   public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public PuzzleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    /**
     * Stores the outlines and rebuilds every region at once, so pics and pathNum must already be
     * set by setPics; the list needs at least pathNum entries.
     */
    public void setPathCoordinate(List<ImageItem> coordinateList){
    	coordinateSetList =  coordinateList;
    	initPath();
    }
    /**
     * Copies the list, so later swaps reorder only this copy; a null list leaves zero regions.
     * Also fixes the view size: screen width minus 20 dp, and screen height minus 256 dp and the
     * navigation bar.
     */
    public void setPics(List<ImageBean> pics){
		viewWdh = CommonUtils.getScreenWidth(context) - DisplayUtils.dip2px(context , 20);
		viewHgt = CommonUtils.getScreenHeight(context) - DisplayUtils.dip2px(context , 256) - CommonUtils.getNaviBarHeight(context);
		this.pics = new ArrayList<>();
		if(null != pics ){
			this.pics.addAll(pics);
		}
    	pathNum = this.pics.size();
    }
    /**
     * Allocates fresh per-region arrays before filling them, so a second call discards all offsets
     * and zoom.
     */
    private void initPath(){
    	isRed = 100;
    	MARGIN_HEIGHT = DisplayUtils.dip2px(getContext(),  82) + CommonUtils.getNaviBarHeight(context);
        path = new Path[pathNum];
        for(int i=0;i<pathNum;i++){
        	path[i] = new Path();
        }
        bitmapsFlag = new boolean[pathNum];  
        bitmapsScale = new float[pathNum];  
        pathLT = new float[pathNum][2];
        pathOffset = new float[pathNum][2];
        movePath = new Path();
        movePath.moveTo(0, 0);
        movePath.lineTo(viewWdh, 0);
        movePath.lineTo(viewWdh, viewHgt);
        movePath.lineTo(0, viewHgt);
        movePath.close();
        for(int i =0; i<pathNum; i++){  
            initCDT(i);  
        }
        for(int i =0; i<pathNum; i++){  
        	initfile(i);
        }
        
        // Bitmaps are decoded last because initBitmap reads bitmapsScale, which initCDT has just
        // set to 1.
        bitmaps = new Bitmap[pathNum];  
        for(int i =0; i<pathNum; i++){ 
            initBitmap(i);  
        }  
    }
    /**
     * Appends region i's polygon to path[i]: vertex 0 starts it, each later vertex adds a straight
     * edge, and close joins the last vertex back to the first.
     */
    private void initfile(int i){
    	for(int j=0; j< coordinateSetList.get(i).getCoordinates().size(); j++){
    		float Xfil=coordinateSetList.get(i).getCoordinates().get(j).getX();	
    		float Yfil = coordinateSetList.get(i).getCoordinates().get(j).getY(); 
    		
    		if(j == 0){   			
                path[i].moveTo(dp2px(Xfil), dp2px(Yfil));
    		}else{
                path[i].lineTo(dp2px(Xfil), dp2px(Yfil));
    		}
    	}
        path[i].close();  
    }

    /**
     * Resets region i to unselected, unscaled and unmoved.
     */
    private void initCDT(int i){  
        bitmapsFlag[i] = false;  
        bitmapsScale[i] = 1f;
        pathLT[i][0] = 0;
        pathLT[i][1] = 0;
        pathOffset[i][0] =0;
        pathOffset[i][1] =0 ;

    }  
    /**
     * Two-pass decode: the first pass only reads the file's dimensions, the second decodes at a
     * power-of-two reduction near the region's bounding box, and the result is then scaled to
     * cover that box.
     */
    private void initBitmap(int i){  
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;	
        BitmapFactory.decodeFile(pics.get(i).path, options);
        int width_raw=options.outWidth;
        int height_raw=options.outHeight;
        
        Coordinates coXY = caculateViewSize(coordinateSetList.get(i).getCoordinates());
        // The target is the region's bounding-box width and height, e.g. vertices spanning x
        // 0..300 and y 0..200 give 300 by 200.
        int sampleSize = caculateSampleSize(width_raw,height_raw,dp2px(coXY.getX()),dp2px(coXY.getY()));
        Log.i("尺寸1：",sampleSize+"。");
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        bitmaps[i] = scaleImage(i ,BitmapFactory.decodeFile(pics.get(i).path, options),dp2px(coXY.getX()),dp2px(coXY.getY()));                    
    }  
    /** 
     * 按照指定宽高等比缩放图片，取较大的缩放倍率以铺满区域 
     *  
     * @param i 图片序号
     * @param bitmap 原图
     * @param reWidth 目标宽度
     * @param reHeight 目标高度
     * @return 缩放后的图片，原图为空时返回null
     */ 
    private  Bitmap scaleImage(int i , Bitmap bitmap,int reWidth,int reHeight){ 
        if (bitmap == null) { 
            return null; 
        } 
        int width = bitmap.getWidth(); 
        int height = bitmap.getHeight(); 

        float scaleWidth = 0; 
        float scaleHeight = 0; 
        // 缩放倍率 
        scaleWidth = ((float)reWidth / width); 
        scaleHeight = ((float)reHeight / height); 
        // Takes the larger ratio, so the image covers the box and overflows in the other
        // direction: a 400x300 bitmap for a 200x200 box gives 0.5 and 0.667, both become 0.667,
        // and the result is 267x200.
        if(scaleWidth >= scaleHeight){
        	scaleHeight = scaleWidth;
        }else{
        	scaleWidth =  scaleHeight;        	
        }
        float scale = scaleWidth*bitmapsScale[i] ; 
        // During a pinch the live ratio is applied on top of the accumulated one, so the rebuilt
        // bitmap shows the zoom in progress.
        if(mode == ZOOM){
        	scale *= SCALE;
        }        
        Matrix matrix = new Matrix(); 
        matrix.postScale(scale, scale);         
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
          
        return bitmap;  
    } 
    /**
     * Ignores the parent's constraints; the size always comes from setPics and is 0 by 0 before it
     * runs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
         setMeasuredDimension(viewWdh,viewHgt);
    }
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        canvas.drawColor(Color.TRANSPARENT);
        startDraw(canvas);
    }  
    /**
     * Draws each region between save and restore, so one region's clip never affects the next;
     * while a swap drag is active the dragged region is skipped here and its ghost is drawn last,
     * on top.
     */
    private void startDraw(Canvas canvas){          
        for(int i =0; i<pathNum; i++){  
            //平移中的图片单独绘制
            if(!isMove || (i != currentView)){
                canvas.save();  
                drawScene(canvas,i);
                canvas.restore();  
            }
        }
        if(isMove && bitmaps[currentView] != null){ //绘制平移中移动点范围
	        Bitmap bitmap = bitmaps[currentView];
	        // Ghost size is fixed once per drag: a landscape bitmap matches the region's
	        // bounding-box width, otherwise its height, keeping the aspect ratio; e.g. 600x400
	        // into a 300-wide box gives 300x200 and movescale 0.5.
	        if(isInitBitmap){
	        	isInitBitmap=false;
	    		List<Coordinates>  coordinates = coordinateSetList.get(currentView).getCoordinates();
	    		if(bitmap.getWidth()>bitmap.getHeight()){
	        		moveW = getViewWidth(coordinates);
	        		moveH = (bitmap.getHeight() * moveW)/bitmap.getWidth();
	        		movescale = moveW/bitmap.getWidth();
	        	}else{
	        		moveH = getViewHeight(coordinates);
	        		moveW = (bitmap.getWidth() * moveH)/bitmap.getHeight();
	        		movescale = moveH/bitmap.getHeight();
	        	}  
	        }
    		// Centres the ghost on the finger.
    		float moveLeft = moveptx - moveW/2;
    		float moveTop = movepty  - moveH/2;
            canvas.save(); 
            canvas.clipPath(movePath);  
            canvas.drawColor(Color.TRANSPARENT);
            Matrix matrix = new Matrix(); 
            matrix.postScale(movescale , movescale);  
            // The ghost is a 50% alpha copy of the region bitmap, scaled by movescale.
            canvas.drawBitmap(Bitmap.createBitmap(getTransparentBitmap(bitmap , 50), 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), moveLeft, moveTop, null); 
        	
            Rect rect = canvas.getClipBounds();  
            Paint paint = new Paint();  
            paint.setAntiAlias(true);  
            paint.setDither(true);  
            paint.setAlpha(0);
            canvas.drawRect(rect,paint);
            canvas.restore();
        }
    }
    /**
     * Replaces every pixel's alpha with the given percentage of 255 while keeping its colour; 50
     * gives 50*255/100 = 127. Returns a new ARGB_8888 bitmap built from the copied pixels.
     */
    public static Bitmap getTransparentBitmap(Bitmap sourceImg, int number) {
        int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
        sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0,
                sourceImg.getWidth(), sourceImg.getHeight());// 获得图片的ARGB值
        number = number * 255 / 100;
        for (int i = 0; i < argb.length; i++) {
            argb[i] = (number << 24) | (argb[i] & 0x00FFFFFF);// 修改最高2位的值
        }
        sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(),
                sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
        return sourceImg;
    }
    /**
     * With the canvas clipped to a region, the clip bounds are the region's bounding box, so the
     * 15 px stroke traces that box, and any part outside the region's outline is clipped away.
     */
    private void setBitmapBorder(Canvas canvas,int i){
        Rect rect = canvas.getClipBounds();  
        Paint paint = new Paint();  
        paint.setAntiAlias(true);  
        paint.setDither(true);  
        // A transparent colour draws nothing visible, so only the drop target shows a border.
        if(i == isRed){
        	paint.setColor(Color.RED);
        }else{
        	paint.setColor(Color.TRANSPARENT);
        }
        paint.setStyle(Paint.Style.STROKE);  
        paint.setStrokeWidth(15);  
        canvas.drawRect(rect,paint);  	  
    }
    /**
     * Clips to the outline and paints white first, so parts of the region the picture does not
     * cover show white.
     */
    private void drawScene(Canvas canvas,int i){
        canvas.clipPath(path[i]);  
        canvas.drawColor(Color.WHITE);
         float x = 0;
         float y = 0;
         int nx = dp2px(caculateMinCoordinateX(coordinateSetList.get(i).getCoordinates()));
         int ny = dp2px(caculateMinCoordinateY(coordinateSetList.get(i).getCoordinates()));
         
         // The picture starts at the region's minimum x and y plus its committed offset; the
         // touched region also adds the live drag offset, or uses the anchor newX/newY during a
         // pinch. E.g. region minimum (50, 80), committed (10, 0) and dragging by (-20, 5) give
         // (40, 85).
         if(bitmapsFlag[i]){
        	 if(mode == ZOOM){
                 x =  newX;
                 y =  newY;
        	 }else{
                 x = nx + pathOffsetX + pathOffset[i][0] ;
                 y = ny + pathOffsetY + pathOffset[i][1] ;
        	 }
         }else{  
             x = nx  + pathOffset[i][0] ;
             y = ny  + pathOffset[i][1] ;
         }  
         if(bitmaps[i] != null) canvas.drawBitmap(bitmaps[i],x,y,null);
         //设置图片边框
         setBitmapBorder(canvas, i);
    }
    /**
     * Always returns true, so the view receives the whole gesture. getAction() includes the
     * pointer index, so ACTION_POINTER_2_DOWN, for example, matches only when the pointer at index
     * 1 goes down.
     */
    @SuppressLint("WrongConstant") @Override  
    public boolean onTouchEvent(MotionEvent event) {  
    	//获取事件类型
        switch (event.getAction()) {        
        // Clears every selection flag first, so a region from an earlier gesture cannot stay
        // selected.
        case MotionEvent.ACTION_DOWN:
        	for(int i =0; i<pathNum; i++){    
        		bitmapsFlag[i]=false;
        	}
             ptx = event.getX();  
             pty = event.getY();  
    
            pathOffsetX = 0;  
            pathOffsetY=0;  
            for(int i =0; i<pathNum; i++){  
                // The hit test uses the exact outline, and the first region containing the point
                // wins. If none contains it, currentView keeps its previous value and no flag is
                // set, so later moves only update the live offset.
                if(contains(path[i],ptx,pty)){   
                    currentView = i;  
                    bitmapsFlag[i] = true;  
                    break;
                }            
            }
            startPoint.set(event.getX(), event.getY());
            mode = DRAG;
        	break;  
        // Commits the pinch if it began on a region. mode stays ZOOM until the next ACTION_DOWN,
        // so the following ACTION_UP does not commit a drag.
        case MotionEvent.ACTION_POINTER_1_UP:
        case MotionEvent.ACTION_POINTER_2_UP:
            if(!bitmapsFlag[currentView]) break;
        	List<Coordinates>  coordinates1 = coordinateSetList.get(currentView).getCoordinates();
    		float x =coordinates1.get(0).getX();
    		float y =coordinates1.get(0).getY();           	  		              
    		// A pinch that never changed the span leaves the committed offset as it was; otherwise
    		// the offset is replaced, not added to, by the anchor's distance from vertex 0.
    		if(SCALE != 1f){
    			pathOffset[currentView][0] = newX - x;  //左上角增加位移
    			pathOffset[currentView][1] = newY - y;  //左上角增加位移
    		}
            pathOffsetX = 0;  
            pathOffsetY = 0;  
            // Folds this pinch into the region's accumulated zoom, e.g. 1.2 then 1.5 gives 1.8.
            bitmapsScale[currentView] = bitmapsScale[currentView] * SCALE;//累计缩放比例
            bitmapsFlag[currentView] = false;  
            break;
		case MotionEvent.ACTION_MOVE:
			//开始缩放
			if (mode == ZOOM) {  
                float newDist = distance(event);  
				// Spans of 10 px or less are ignored. This includes the 0 that distance returns
				// when a second pointer is missing. A pinch that began in a gap zooms nothing.
				if (newDist > 10f && bitmapsFlag[currentView]) { //如果两指距离大于10像素    
					SCALE = newDist / oriDis;  //得出缩放比例
	                Log.i("每次移动产生的位移差：", "newDist:"+newDist+",oriDis:"+oriDis+",SCALE:"+SCALE);
		            if(SCALE != 1f ){
		    			List<Coordinates>  coordinates = coordinateSetList.get(currentView).getCoordinates();
			    		float x1 =coordinates.get(0).getX() + pathOffset[currentView][0];
			    		float y1 =coordinates.get(0).getY() + pathOffset[currentView][1];           	  		              
			    		// Scales the distance from the pinch midpoint to the picture's top-left,
			    		// so the point under the midpoint stays put: top-left x 100, midpoint 300
			    		// and SCALE 1.5 give wi 300 and newX 0.
			    		float wi = (midPoint.x - x1) * SCALE;
			    		float hi = (midPoint.y - y1) * SCALE;
	                    newX =  midPoint.x - wi ; //位图缩放时左上角坐标
	                    newY =  midPoint.y - hi ; //位图缩放时左上角坐标
	                    // Decodes the file again at the new scale on each such move event.
	                    initBitmap(currentView);
		            }          
				}				 
			} else {   //开始平移
                // Measured from the down point, not the previous move, so no drift accumulates.
                pathOffsetX = event.getX() - ptx;  
                pathOffsetY = event.getY() - pty; 
 		       	if(bitmapsFlag[currentView]) FindExchangeLocation(event.getX(), event.getY(), currentView);
 			    // The ghost follows the finger only once the drag has entered another region.
 			    if(isMove){
 	            	 moveptx = event.getX();
 	                 movepty = event.getY(); 			    	
 			    }
			}   
				invalidate(); 
				break;
	    case MotionEvent.ACTION_UP:
	    	if(mode != ZOOM){
		    	moveptx = 0;
		        movepty = 0; 
	        	isMove = false;
	            isInitBitmap = true;
                // Only a drag that began on a region commits its displacement and then swaps
                // with the drop target.
                if(bitmapsFlag[currentView]){
                    pathOffset[currentView][0] += (event.getX() - ptx);  //左上角增加位移
                    pathOffset[currentView][1] += (event.getY() - pty);  //左上角增加位移
                    FindExchangeLocationPic(event.getX(), event.getY(), currentView);
                }
		        bitmapsFlag[currentView] = false;  
	            invalidate();  		        
	    	}
	        break;
	    case MotionEvent.ACTION_POINTER_2_DOWN:
            mode = ZOOM;  
            SCALE = 1f;
            oriDis = distance(event);
            if (oriDis > 10f) {// 如果两指距离大于 10 像素
                // With a span of 10 px or less the midpoint is not updated and keeps its previous
                // value, (0, 0) before any pinch.
                midPoint = middle(event);
            }               
	            break;
	    }  
        return true;  
    } 
	/**平移时判断当前点落在哪个区域
	 * 
	 * 落在其他区域时将该区域标红，并进入移动状态isMove=true；
	 * 
	 * 落在自身区域时取消标红。
	 */
    private void FindExchangeLocation(float ptx, float pty, int currentView) {
		// Uses vertices 0 and 2 as the top-left and bottom-right corners of an axis-aligned box,
		// with strict bounds, so a point on an edge hits nothing. Returning to the own region
		// clears the highlight but leaves isMove set until ACTION_UP.
		for (int i = 0; i < coordinateSetList.size(); i++) {
			float nX = coordinateSetList.get(i).getCoordinates().get(0).getX();
			float nY = coordinateSetList.get(i).getCoordinates().get(0).getY();
			float mX = coordinateSetList.get(i).getCoordinates().get(2).getX();
			float mY = coordinateSetList.get(i).getCoordinates().get(2).getY();
			if ((ptx > nX) && (ptx < mX) && (pty > nY) && (pty < mY)) {
				if (i == currentView) {
					//重新设置红框框图片
					isRed = 100;
				} else {
					isRed = i;
	                if(!isMove){
	                	isMove =true;
	                }
				}               
				break;
			}
		}
	}
    /**
     * Same box test as FindExchangeLocation; a drop outside all regions or on the own region swaps
     * nothing.
     */
    private void FindExchangeLocationPic(float finish_x, float finish_y,
            int currentView) {
        for (int i = 0; i < pathNum; i++) {
            float nX = coordinateSetList.get(i).getCoordinates().get(0).getX();
            float nY = coordinateSetList.get(i).getCoordinates().get(0).getY();
            float mX = coordinateSetList.get(i).getCoordinates().get(2).getX();
            float mY = coordinateSetList.get(i).getCoordinates().get(2).getY();
            if ((finish_x > nX) && (finish_x < mX) && (finish_y > nY)
                    && (finish_y < mY)) {
                if (i == currentView) {
                    break;
                } else {
                    // Swaps only the picture entries; the outlines stay where they are.
                    ImageBean temp = pics.get(i);
                    ImageBean cur = pics.get(currentView);
                    pics.set(i, cur);
                    pics.set(currentView, temp);
                    
                    isRed = 100;
                    // Resets both regions' offsets and zoom and decodes each one's new picture, so
                    // the displacement just committed on ACTION_UP is dropped for both.
                    initCDT(i);
                    initfile(i);
                    initBitmap(i);
            		initCDT(currentView);
            		initfile(currentView);
            		initBitmap(currentView);
                    break;
                }
            }
        }       
    }
    /**
     * Converts the outline to a Region bounded by its bounding box, truncating to whole pixels, so
     * membership follows the exact polygon rather than the box.
     */
    private boolean contains(Path path, float x, float y){  
        RectF r = new RectF();  
        path.computeBounds(r, true);  
        Region region = new Region();  
        region.setPath(path, new Region((int)r.left, (int)r.top, (int)r.right, (int)r.bottom));  
        return region.contains((int)x, (int)y);  
    }  
	private float getViewWidth(List<Coordinates>  coordinates){   			
		float Xmax =  caculateMaxCoordinateX(coordinates); //获取坐标点中的最大X值
		float Xmin =caculateMinCoordinateX(coordinates);  
		float Xlen= Xmax - Xmin; 
		return dp2px(Xlen);
    }  
	private float getViewHeight(List<Coordinates>  coordinates){   		
		float Ymax =  caculateMaxCoordinateY(coordinates); //获取坐标点中的最大y值
		float Ymin =caculateMinCoordinateY(coordinates);  
		float Ylen= Ymax - Ymin; 
		return dp2px(Ylen); 
    } 
	/**
	 * Packs the bounding-box width and height into the x and y of a Coordinates.
	 */
	private Coordinates caculateViewSize(List<Coordinates>  coordinates){
		float x = caculateMaxCoordinateX(coordinates) - caculateMinCoordinateX(coordinates);
		float y = caculateMaxCoordinateY(coordinates) - caculateMinCoordinateY(coordinates);
		return new Coordinates(x, y);
	}
	/**
	 * Returns 0 when either target side is at least the raw side (BitmapFactory treats values
	 * below 1 as 1). Otherwise returns half of the smallest power of two, counting from 2, that is
	 * at least the smaller raw-to-target ratio. E.g. 4000x3000 into 500x400 gives ratios 8 and 7,
	 * the minimum is 7, the loop stops at 8, and the result is 4.
	 */
	private int caculateSampleSize(int width_raw,int height_raw,int reWidth,int reHeight) {  
        int sampleSize = 0;  
        if( (reWidth >= width_raw) || (reHeight >= height_raw)){  
        	return sampleSize;
        }        
        int widthSample = width_raw / reWidth;  
        int heightSample = height_raw / reHeight;  
        sampleSize = widthSample<=heightSample? widthSample:heightSample;  
        // 获取到宽和高的缩小比例的最小值，并且每次都是2的倍数缩小图片  
        // 直到2的次N次方能覆盖缩小比例  
        int sampleSizeResult = 2;  
        while (sampleSize > sampleSizeResult) {  
            sampleSizeResult *= 2;  
        }  
        return sampleSizeResult>>1;  
    }
	/**
	 * These four scans read coordinates.get(0), so an empty list throws IndexOutOfBoundsException.
	 */
	private float caculateMinCoordinateX(List<Coordinates>  coordinates){
		float Xmin = coordinates.get(0).getX();         
		for(int i=1;i < coordinates.size();i++){  
           if(coordinates.get(i).getX() < Xmin){  
        	   Xmin = coordinates.get(i).getX();  
            }  
        }		
		return Xmin;
	}
	private float caculateMaxCoordinateX(List<Coordinates>  coordinates){
		float Xmax = coordinates.get(0).getX();      
		for(int i=1;i < coordinates.size();i++){  
            if(coordinates.get(i).getX() > Xmax){ 
         	   Xmax = coordinates.get(i).getX(); 
             }  
         }
		return Xmax;
	}
	private float caculateMinCoordinateY(List<Coordinates>  coordinates){
		float Ymin = coordinates.get(0).getY(); 		
        for(int i=1;i < coordinates.size();i++){  
            if(coordinates.get(i).getY() < Ymin){  
            	Ymin = coordinates.get(i).getY();  
            }          	  
        }		 
		return Ymin; 
	}
	private float caculateMaxCoordinateY(List<Coordinates>  coordinates){
		float Ymax = coordinates.get(0).getY();         
        for(int i=1;i < coordinates.size();i++){  
            if(coordinates.get(i).getY() > Ymax){  
            	Ymax = coordinates.get(i).getY();  
             }  
         }
		return Ymax;
	}
	/** 
     * 计算两点之间的距离 
     *  
     * @param event 
     * @return 两点距离，取不到第二个点时返回0
     */  
    private float distance(MotionEvent event) {  
        try {
            float x = event.getX(0) - event.getX(1);  
            float y = event.getY(0) - event.getY(1);  
            return (float)Math.sqrt(x * x + y * y);  
        } catch (Exception e) {
            Log.e("系统级别-1异常：", "" + e);
            return 0f;
        }
    }  
    /** 
     * 计算两点之间的中点 
     *  
     * @param event 
     * @return 两点的中点
     */  
    private PointF middle(MotionEvent event) {  
        // Called only after the span exceeded 10 px, so a second pointer was present.
        float x = event.getX(0) + event.getX(1);  
        float y = event.getY(0) + event.getY(1);  
        return new PointF(x / 2, y / 2);  
    }     
    /**
     * 尺寸转换
     * 
     * @param dpValue
     * @return 取整后的值
     */
    private int dp2px(float dpValue) {
    	// Only truncates toward zero: 12.7 becomes 12 and -0.5 becomes 0.
    	return (int)dpValue;
    }
}
