/*
 * Binds a list of chat message maps to a ListView. Each row gets a left or right layout for text,
 * picture or voice, depending on whether the message's create_id equals the accept-feedback id
 * given to the constructor. getView picks the layout through getItemViewType, caches a ViewHolder,
 * then hands the row to a per-type handler that sets listeners for resending, time editing, image
 * viewing and voice playback. Local images are decoded in the background into an LruCache and
 * matched back to rows by view tag. All voice rows share one MediaPlayer and one running
 * animation, so starting a clip stops the previous row's animation.
 */
package com.velroto.moa.ioa.task.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.ioa.task.activity.ChildChatContentActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.file.FileCacheUtil;
import com.velroto.moa.util.file.RecordVoiceHelper;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.util.widget.DateTimePickDialogUtil;
import com.velroto.moa.util.widget.DialogTvTwoButton;
import com.velroto.moa.wms.loan.bean.ImageDemo.ImagePagerActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class ChildChatMsgAdapter extends BaseAdapter {
	
	/**
	 * Holds the views for one row; only the fields for that row's message type are looked up, so
	 * the others stay null, which is why getView checks text_msg before adding the long-click
	 * listener.
	 */
	public static class ViewHolder{
		TextView tv_person_name ;
		TextView tv_voice_time ;
		TextView tv_create_task_time;
		ImageView picture ;
		ImageView voice_pic;
		ImageView sys_notice;
		TextView text_msg;
		ImageView iv_voice_pic;
		ImageView send_fail_flag;
		ImageView is_read;
		LinearLayout text_click_layout;
		RelativeLayout pic_click_layout;
		RelativeLayout voice_click_layout;
	}
	
	/**
	 * Decodes a local image file at roughly 200x200 in the background, stores it in the memory
	 * cache, then sets it on whichever ImageView now carries the file path as its tag. Looking the
	 * view up by tag means a row recycled for another message in the meantime is not given this
	 * picture, because its tag has changed.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
	    String imageUrl;
	    @Override
	    protected Bitmap doInBackground(String... params) {
	        imageUrl = params[0];
	        final Bitmap bitmap = decodeSampledBitmapFromFile(imageUrl,
	                200, 200);
	        if (bitmap != null) {
	            addBitmapToMemoryCache(imageUrl, bitmap);
	        }
	        return bitmap;
	    }

	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	    	ImageView imageView = (ImageView) mListView.findViewWithTag(imageUrl); 
	        if (imageView != null && bitmap != null) {
	            imageView.setImageBitmap(bitmap);
	        }
	    }
	}
	
	/**
	 * Fetches a remote voice file through FileCacheUtil in the background and plays it on
	 * completion, using the voiceHolder and voiceFlag values current when the download finishes.
	 */
	class VoiceFileTask extends AsyncTask<String, Void, File>{

		String voiceFileUrl;
		@Override
		protected File doInBackground(String... params) {
			voiceFileUrl = params[0];
			String fileName = FileCacheUtil.getFileName(voiceFileUrl);
			return FileCacheUtil.loadFile(voiceFileUrl,fileName);
		}
		
		@Override
		protected void onPostExecute(File result) {
			// A null result means the file could not be loaded; the toast reports that the voice
			// file does not exist.
			if (result != null) {
				playVoiceCartoon(voiceHolder,voiceFlag);
				playVoice(result.getPath(),voiceHolder);
			}else {
				Toast.makeText(mContext, "语音文件不存在", Toast.LENGTH_SHORT).show();
			}
		};
		
	}
		
	// 本地图片的内存缓存
	private LruCache<String,Bitmap> mMemoryCache;
	/**
	 * Keeps the first bitmap stored under a key; a later decode of the same path is dropped rather
	 * than replacing it.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {  
	    if (getBitmapFromMemCache(key) == null) {  
	        mMemoryCache.put(key, bitmap);  
	    }  
	}
	public Bitmap getBitmapFromMemCache(String key) {  
	    return mMemoryCache.get(key);  
	}
	
	// 播放语音
	public MediaPlayer mp = new MediaPlayer();
	/**
	 * The running animation and the static icon it hid; playVoiceCartoon, playVoice and
	 * stopVoiceCartoon use these to restore the previous row when a new clip starts or one ends.
	 */
	private AnimationDrawable mVoiceAnimation = null;
	/**
	 * 0 selects the left-facing animation (sender is the accept-feedback user), 1 the right-facing
	 * one; set again on each voice tap.
	 */
	private int voiceFlag = 0;
	private ImageView last_voice_pic = null;
	/**
	 * Returns the shared player to the idle state so a new data source can be set.
	 */
	public void initMediaPlayer(){
		mp.reset();
	}
	/**
	 * A released player cannot be reused, and mp is not replaced here.
	 */
	public void releaseMediaPlayer(){
		if (mp != null) {
			mp.release();
		}
	}
	
	/**
	 * Built once with the activity's static image path list; checkBigPicture only adds the index
	 * before each launch.
	 */
	private Intent imagePagerIntent = null;
	
	private Context mContext;
	private ChildChatContentActivity activity = null;
	private List<Map<String, Object>> mList;
    /**
     * Values returned by getItemViewType; they must stay within 0..5 because getViewTypeCount
     * returns 6 and ListView uses them to pick which recycled rows to hand back.
     */
    private final int LEFT_TEXT_MSG = 0x00;
    private final int LEFT_PIC_MSG = 0x01;
    private final int LEFT_VOICE_MSG = 0x02;
    private final int RIGHT_TEXT_MSG = 0x03;
    private final int RIGHT_PIC_MSG = 0x04;
    private final int RIGHT_VOICE_MSG = 0x05;
    
    private String mAccept_feedback_id="";
    private String mFeedback_user_id="";
    
    private ListView mListView;
    
    /**
     * mContext must be a ChildChatContentActivity, since it is cast for the user id, the ccService
     * and the resend dialog.
     */
    public ChildChatMsgAdapter(Context mContext,List<Map<String, Object>> list,String accept_feedback_id,String feedback_user_id){
        this.mContext = mContext;
        this.mList = list;
        mAccept_feedback_id = accept_feedback_id;
        mFeedback_user_id = feedback_user_id;
        mInflater = LayoutInflater.from(mContext);  
        activity = (ChildChatContentActivity)mContext;
        imagePagerIntent = new Intent(mContext,ImagePagerActivity.class);
        imagePagerIntent.putExtra(
				"image_urls", ChildChatContentActivity.imagePath);
        // Cache size is in kilobytes, one fifth of the heap limit: a 256 MB limit gives 262144 KB
        // and a cache of 52428 KB. sizeOf reports each bitmap in the same KB units, so the limit
        // bounds memory rather than image count.
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory()/1024);
        final int cacheSize = maxMemory / 5;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
        	@Override
        	protected int sizeOf(String key, Bitmap bitmap) {
        		// 重写此方法来衡量每张图片的大小，默认返回图片数量。
        		return bitmap.getByteCount() / 1024;
        	}
        };
    }
    
    private LayoutInflater mInflater;
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) {
    	if (null == mListView) {
            mListView = (ListView)parent;
        }
        final Map<String, Object> map = mList.get(position);
        // message_info_type must parse as an integer; a missing value becomes the string "null"
        // and throws NumberFormatException.
        final int msgInfoType = Integer.parseInt(""+map.get("message_info_type"));
        ViewHolder holder;
        if (convertView == null) {
        	holder = new ViewHolder();
            convertView = createViewByType(map, position);
            switch (msgInfoType) {
			case 1:
				holder.tv_person_name = (TextView) convertView.findViewById(R.id.tv_person_name);
				holder.sys_notice = (ImageView) convertView.findViewById(R.id.iv_sys_notice);
				holder.text_msg = (TextView) convertView.findViewById(R.id.tv_text_msg);
				holder.send_fail_flag = (ImageView) convertView.findViewById(R.id.iv_text_sendfail);
				holder.tv_create_task_time = (TextView) convertView.findViewById(R.id.tv_create_task_time);
				holder.text_click_layout = (LinearLayout) convertView.findViewById(R.id.rl_text_layout);
				break;
			case 3:
				holder.tv_person_name = (TextView) convertView.findViewById(R.id.tv_person_name);
				holder.picture = (ImageView) convertView.findViewById(R.id.iv_pic_src);
				holder.send_fail_flag = (ImageView) convertView.findViewById(R.id.iv_pic_sendfail);
				holder.tv_create_task_time = (TextView) convertView.findViewById(R.id.tv_create_task_time);
				holder.pic_click_layout = (RelativeLayout) convertView.findViewById(R.id.rl_pic_layout);
				break;
			case 2:
				holder.tv_person_name = (TextView) convertView.findViewById(R.id.tv_person_name);
				holder.voice_pic = (ImageView) convertView.findViewById(R.id.iv_voice);
				holder.tv_voice_time = (TextView) convertView.findViewById(R.id.tv_voice_time);
				holder.send_fail_flag = (ImageView) convertView.findViewById(R.id.iv_voice_sendfail);
				holder.tv_create_task_time = (TextView) convertView.findViewById(R.id.tv_create_task_time);
				holder.iv_voice_pic = (ImageView) convertView.findViewById(R.id.iv_voice_pic);
				holder.voice_click_layout = (RelativeLayout) convertView.findViewById(R.id.rl_voice_layout);
				holder.is_read = (ImageView) convertView.findViewById(R.id.iv_is_read);
				break;
			// Type 11 and unknown types use the text layout's views, matching createViewByType.
			case 11:
			default:
				holder.tv_person_name = (TextView) convertView.findViewById(R.id.tv_person_name);
				holder.sys_notice = (ImageView) convertView.findViewById(R.id.iv_sys_notice);
				holder.text_msg = (TextView) convertView.findViewById(R.id.tv_text_msg);
				holder.send_fail_flag = (ImageView) convertView.findViewById(R.id.iv_text_sendfail);
				holder.tv_create_task_time = (TextView) convertView.findViewById(R.id.tv_create_task_time);
				holder.text_click_layout = (LinearLayout) convertView.findViewById(R.id.rl_text_layout);
				break;
			}
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
		holder.tv_person_name.setText(""+map.get("create_user_name"));
		holder.tv_create_task_time.setText(""+map.get("create_datetime"));
		if (null != holder.text_msg) {
			final ViewHolder holder1 = holder;
			holder.text_msg.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					DialogTvTwoButton.showPopWindows(mContext, holder1.text_msg);
					return false;
				}
			});
		}
        
		// Type 11 also goes to handleTextMsg, which adds its time-edit click; unknown types get no
		// handler and show only name and time.
		switch (msgInfoType) {
		case 1:
			handleTextMsg(map, holder, position);
			break;
		case 2:
			handleVoiceMsg(map, holder, position ,convertView);
			break;
		case 3:
			handleImgMsg(map, holder, position);
			break;
		case 11:
			handleTextMsg(map, holder, position);
		default:
			break;
		}
        
        return convertView;
    }

	/**
	 * 处理文本消息
	 * @param map
	 * @param holder
	 * @param position
	 */
	private void handleTextMsg(final Map<String, Object> map,final ViewHolder holder,final int position){
		//系统消息显示
		if ("1".equals(""+map.get("message_type"))) {
			// message_type "1" shows plain black text; any other value is drawn blue and
			// underlined, with the notice icon visible.
			holder.sys_notice.setVisibility(View.GONE);
			holder.text_msg.setTextColor(mContext.getResources().getColor(R.color.font_black));
			holder.text_msg.getPaint().setUnderlineText(false);
		}else {
			holder.sys_notice.setVisibility(View.VISIBLE);
			holder.text_msg.setTextColor(mContext.getResources().getColor(R.color.font_blue));
			TextPaint tp = holder.text_msg.getPaint();
			tp.setColor(mContext.getResources().getColor(R.color.font_blue));
			tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tp.setAntiAlias(true);
		}
		//系统时间消息事件
		if ("11".equals(""+map.get("message_info_type")) && mAccept_feedback_id.equals(activity.user_id)) {
			// Only type 11 rows get a click listener, and only when the current user is the
			// accept-feedback user; every other row clears it so a recycled view does not keep an
			// older row's listener.
			holder.text_click_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showTimeDialog(position,""+map.get("message_date"));
				}
			});
		}else {
			holder.text_click_layout.setOnClickListener(null);
		}
		//加载消息
		holder.text_msg.setText(""+map.get("message_info"));
		// send_flag 0 marks a failed send, and the flag icon then becomes a tap target for
		// resending as type 1; a missing send_flag counts as sent.
		if (null != map.get("send_flag") && 0 == Integer.parseInt(""+map.get("send_flag"))) {
			holder.send_fail_flag.setVisibility(View.VISIBLE);
			resendMsg(holder.send_fail_flag, position, 1);
		}else {
			holder.send_fail_flag.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Holder of the voice row waiting on a VoiceFileTask download; overwritten on each tap that
	 * needs a download.
	 */
	private ViewHolder voiceHolder;
	
	/**
	 * 处理语音消息
	 * @param map
	 * @param holder
	 * @param position
	 */
	private void handleVoiceMsg(final Map<String, Object> map,final ViewHolder holder,final int position,final View convertView){
		// The unread dot shows only for messages from someone else whose is_read is "0".
		if (!activity.user_id.equals(""+map.get("create_id")) && null != map.get("is_read") && "0".equals(""+map.get("is_read"))) {
			holder.is_read.setVisibility(View.VISIBLE);
		}else {
			holder.is_read.setVisibility(View.GONE);
		}
		// message_date holds the clip length in seconds: 75 gives "1′15″", and 45 gives "45″"
		// because a zero minute part is dropped.
		int voiceTime = Integer.parseInt(""+map.get("message_date"));
		String minute =""+voiceTime/60;
		String second = ""+voiceTime%60;
		minute = minute.equals("0") ? "" : minute+"′";
		holder.tv_voice_time.setText(minute+second+"″");
		if (null != map.get("send_flag") && 0 == Integer.parseInt(""+map.get("send_flag"))) {
			holder.send_fail_flag.setVisibility(View.VISIBLE);
			resendMsg(holder.send_fail_flag, position, 2);
		}else {
			holder.send_fail_flag.setVisibility(View.GONE);
		}
		
		holder.voice_click_layout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				//判断是否已读
				if (!activity.user_id.equals(""+map.get("create_id")) && null != map.get("is_read") && "0".equals(""+map.get("is_read"))) {
					// Marking read updates the list map as well as the service, so the dot stays
					// hidden when this row is redrawn.
					holder.is_read.setVisibility(View.GONE);
					activity.ccService.sendMessageIsRead(1, ""+map.get("task_message_id"));
					mList.get(position).put("is_read", "1");
				}
				
				if (mAccept_feedback_id.equals(""+map.get("create_id"))) {
					voiceFlag = 0;
				}else {
					voiceFlag = 1;
				}
				
				// A stored local path plays at once; otherwise message_info is used as the remote
				// address and downloaded first.
				if (null != map.get("local_voice_paht") && !"".equals(""+map.get("local_voice_paht"))) {
					playVoiceCartoon(holder,voiceFlag);
					playVoice(""+map.get("local_voice_paht"),holder);
				}else {
					voiceHolder = holder;
					new VoiceFileTask().execute(""+map.get("message_info"));
				}
				
			}
		});
	}
	
	@SuppressLint("NewApi") 
	private void handleImgMsg(final Map<String, Object> map,final ViewHolder holder,final int position){
		// Local images are tagged with their path so BitmapWorkerTask can find the row. Remote
		// images clear the tag so a pending local decode cannot land on this view, and they load
		// through MyImageLoaderManager.
		if (null != map.get("local_image_path") && !"".equals(""+map.get("local_image_path"))) {
			final String image_path = ""+map.get("local_image_path");
			holder.picture.setTag(image_path);
			Bitmap bitmap = getBitmapFromMemCache(image_path);
			if (null == bitmap) {
				new BitmapWorkerTask().execute(image_path);
			}else {
				holder.picture.setImageBitmap(bitmap);
			}
			
			holder.pic_click_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkBigPicture("file://"+image_path);
				}
			});
			
		}else {
			holder.picture.setTag(null);
			final String file_url = ""+map.get("message_info");
			MyImageLoaderManager.getInstance(mContext).loadDisplayImage(file_url, holder.picture);
			
			holder.pic_click_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkBigPicture(file_url);
				}
			});
		}
		
		if (null != map.get("send_flag") && 0 == Integer.parseInt(""+map.get("send_flag"))) {
			holder.send_fail_flag.setVisibility(View.VISIBLE);
			resendMsg(holder.send_fail_flag, position, 3);
		}else {
			holder.send_fail_flag.setVisibility(View.GONE);
		}
	}


	/**
	 * Stops a playing clip and its animation before opening the pager, restoring the last row's
	 * static icon; any exception here, such as from a null animation, is ignored.
	 */
	private void checkBigPicture(String file_url){
		try {
			if (mp.isPlaying()) {
				mVoiceAnimation.stop();
				mp.stop();
				last_voice_pic.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			
		}
		int currentIndex = ChildChatContentActivity.imagePath.indexOf(file_url);
		// If the address is not in the image list, nothing opens.
		if (currentIndex == -1) {
			return;
		}
		imagePagerIntent.putExtra("image_index", currentIndex);
		mContext.startActivity(imagePagerIntent);
	}
	
    @SuppressLint("ResourceType")
	private void playVoiceCartoon(final ViewHolder holder,int voiceFlag){
    	// Stops the previous clip's animation and shows that row's static icon again, so only one
    	// row animates at a time.
    	if (null != mVoiceAnimation) {
			mVoiceAnimation.stop();
			if (null != last_voice_pic) {
				last_voice_pic.setVisibility(View.VISIBLE);
			}
    	}
		if (0 == voiceFlag) {
			holder.voice_pic.setImageResource(R.drawable.voice_left);
		}else {
			holder.voice_pic.setImageResource(R.drawable.voice_right);
		}
		// voice_left and voice_right must be animation drawables, since the drawable is cast to
		// AnimationDrawable.
		mVoiceAnimation = (AnimationDrawable) holder.voice_pic.getDrawable();
		holder.iv_voice_pic.setVisibility(View.GONE);
		last_voice_pic = holder.iv_voice_pic;
		mVoiceAnimation.start();
	}
    
    private void playVoice(String file_url,final ViewHolder holder){
		
		// The completion listener is replaced on every call and closes over this row's holder, so
		// only the latest clip's row gets its icon back when playback ends.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (null != mVoiceAnimation) {
					mVoiceAnimation.stop();
					mVoiceAnimation = null;
					holder.iv_voice_pic.setVisibility(View.VISIBLE);
				}
			}
		});
		
		File file = new File(file_url);
		try {
			// reset puts the shared player back to idle, which setDataSource requires even if
			// another clip is still playing; prepare runs synchronously before start.
			mp.reset();
			mp.setDataSource(file.getPath());
			mp.prepare();
			mp.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			stopVoiceCartoon(holder);
		} catch (SecurityException e) {
			e.printStackTrace();
			stopVoiceCartoon(holder);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			stopVoiceCartoon(holder);
		} catch (IOException e) {
			e.printStackTrace();
			stopVoiceCartoon(holder);
		}
	} 
	
    private void stopVoiceCartoon(ViewHolder holder){
		if (null != mVoiceAnimation) {
			mVoiceAnimation.stop();
			mVoiceAnimation = null;
		}
		holder.iv_voice_pic.setVisibility(View.VISIBLE);
		Toast.makeText(mContext, "语音文件不存在", Toast.LENGTH_SHORT).show();
	}
	
    /**
     * Returns the smaller of the rounded height and width ratios, so the image keeps at least
     * about the requested size in one dimension. For an 800 high, 1000 wide image and 200x200,
     * round(4.0)=4 and round(5.0)=5 give 4; a 300 by 100 image gives round(1.5)=2 and
     * round(0.5)=1, so 1. Images no larger than the request keep 1.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float)height / (float)reqHeight);
            final int halfWidth = Math.round((float)width / (float)reqWidth);
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }
        return inSampleSize;
    }
	
    /**
     * The first decode only reads the dimensions without allocating pixels; the second decodes
     * with the computed sample size. It returns null when the file cannot be decoded, and
     * BitmapWorkerTask then caches nothing.
     */
    private static Bitmap decodeSampledBitmapFromFile(String filePath,int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    
    /**
     * Confirms with a two-button dialog, then resends by type. Text goes back through sendMsg with
     * its message_info. Voice and picture build a one-item upload list with the local file, the
     * row position captured at bind time, the type and, for voice, the duration read from the
     * file.
     */
    private void resendMsg(ImageView send_fail_view,final int position,final int type){
    	send_fail_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ChildChatContentActivity activity = (ChildChatContentActivity) mContext;
				activity.setDialogTwoButton("提示", "重发该消息?", new PopUpWindowCallBack() {
					
					@Override
					public void select(int currPosition) {
						if (type == 1) {
							activity.ccService.sendMsg("1", ""+mList.get(position).get("message_info"), null, position);
						}else if (type == 2) {
							List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
							Map<String, Object> map = new HashMap<String, Object>();
							File file= new File(""+mList.get(position).get("local_voice_paht"));
							map.put("file", file);
							map.put("position", position);
							map.put("message_info_type", "2");
							map.put("message_date", RecordVoiceHelper.getVoiceDuration(file));
							list.add(map);
							activity.ccService.uploadFile(list, "audio/amr");
						}else if (type == 3) {
							List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("file", new File(""+mList.get(position).get("local_image_path")));
							map.put("position", position);
							map.put("message_info_type", "3");
							map.put("message_date", "");
							list.add(map);
							activity.ccService.uploadFile(list, "image/jpeg");
						}
					}
				}, "重发");
			}
		});
    }
    
    /**
     * Releases the shared player only if it is playing; any exception from the player or animation
     * is ignored.
     */
    public void stopVoiceAndAnimation(){
    	
    	try {
    		if (null != mp && mp.isPlaying()) {
				mp.reset();
				mp.release();
			}
    		if (null != mVoiceAnimation) {
				mVoiceAnimation.stop();
			}
		} catch (Exception e) {
		}
    }
    
    /**
     * Opens a date-time picker starting at message_date. On success it turns this row into a type
     * 1 text message, so the next redraw drops its click handler, and sends the chosen time to the
     * service.
     */
    private void showTimeDialog(final int position,String startTime){
    	
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(activity, startTime);
		dateTimePicKDialog.dateTimePicKDialog(2, new HttpCallbackImpl(){
				@Override
				public void onSuccess(Map<String, Object> data) {
					Map<String, Object> map = mList.get(position);
					map.put("message_info_type", 1);
					mList.set(position, map);
					String startTime = ""+data.get("time");
					//发送时间
					activity.ccService.sendUpdateTaskTime(startTime,2);
				}
		
		       });
    }
    
    
    
	@Override
	public int getCount() {
		// A null list counts as empty.
		return null == mList ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when items are inserted or removed.
		return position;
	}
	
	
	@Override
	public int getViewTypeCount() {
		return 6;
	}
	
	/**
	 * Side is decided by comparing create_id with the accept-feedback id, and matching rows get
	 * LEFT types. Type 11 and unknown types fall back to text, so type 11 from another user gives
	 * RIGHT_TEXT_MSG (3).
	 */
	@Override
	public int getItemViewType(int position) {
		Map<String, Object> map = mList.get(position);
		int messageType = Integer.parseInt(""+map.get("message_info_type"));
		if(mAccept_feedback_id.equals(""+map.get("create_id"))){
	        	switch (messageType) {
				case 1:
					return LEFT_TEXT_MSG;
				case 2:
					return LEFT_VOICE_MSG;
				case 3:
					return LEFT_PIC_MSG;
				case 11:
					return LEFT_TEXT_MSG;
				default:
					return LEFT_TEXT_MSG;

					}
		} else {
			switch (messageType) {
			case 1:
				return RIGHT_TEXT_MSG;
			case 2:
				return RIGHT_VOICE_MSG;
			case 3:
				return RIGHT_PIC_MSG;
			case 11:
				return RIGHT_TEXT_MSG;
			default:
				return RIGHT_TEXT_MSG;
		}
		}	
	}
	
	/**
	 * Inflates without a parent, so the layout root's own layout params are not applied; the side
	 * comes from getItemViewType, so the layout always agrees with the view type.
	 */
	private View createViewByType(Map<String, Object> map, int position) {
		switch (Integer.parseInt(""+map.get("message_info_type"))) {
		case 1:
			return getItemViewType(position) == LEFT_TEXT_MSG ? 
					mInflater.inflate(R.layout.item_left_text_msg, null):
					mInflater.inflate(R.layout.item_right_text_msg, null);
		case 11:
			return getItemViewType(position) == LEFT_TEXT_MSG ? 
					mInflater.inflate(R.layout.item_left_text_msg, null) : 
						mInflater.inflate(R.layout.item_right_text_msg, null);
		case 3:
			return getItemViewType(position) == LEFT_PIC_MSG ? 
					mInflater.inflate(R.layout.item_left_pic_msg, null) : 
						mInflater.inflate(R.layout.item_right_pic_msg, null);
		case 2:
			return getItemViewType(position) == LEFT_VOICE_MSG ? 
					mInflater.inflate(R.layout.item_left_voice_msg, null) : 
						mInflater.inflate(R.layout.item_right_voice_msg, null);
		default:
			return getItemViewType(position) == LEFT_TEXT_MSG ? 
					mInflater.inflate(R.layout.item_left_text_msg, null) :
					mInflater.inflate(R.layout.item_right_text_msg, null);
		}
	}
	
	/**
	 * Returns false when there is no player or when isPlaying throws.
	 */
	public boolean getMediaPlayerStatus(){
		
		boolean playFlag = false;
		if (null == mp) {
			return playFlag;
		}
		try {
			playFlag = mp.isPlaying();
		} catch (Exception e) {
			
		}
		return playFlag;
	}

}
