/*
 * Feeds a ListView with chat messages stored as maps, picking one of six row layouts by side and
 * kind. A message whose create_id equals mAccept_feedback_id is drawn on the left and any other on
 * the right, and message_info_type 1, 2 and 3 select the text, voice and picture layouts while 11
 * and unknown values fall back to text. getView inflates a row once, caches its views in a
 * ViewHolder and hands it to a per-type handler that binds content and wires click and resend
 * listeners. Voice rows share one MediaPlayer, one AnimationDrawable and the icon of the last row
 * played, so starting a clip stops the previous animation. Pictures pass through a kilobyte-sized
 * LruCache, filled by a background decoder for local files and by the image loader for remote
 * URLs. The constructor casts its Context to ChatContentActivity, so the adapter works only inside
 * that activity, whose services and dialogs it calls.
 */
package com.velroto.moa.ioa.task.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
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
import com.velroto.moa.ioa.task.activity.ChatContentActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.file.FileCacheUtil;
import com.velroto.moa.util.file.RecordVoiceHelper;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.util.imageLoaderManager.SimpleImageLoadingCallBack;
import com.velroto.moa.util.widget.DateTimePickDialogUtil;
import com.velroto.moa.util.widget.DialogTvTwoButton;
import com.velroto.moa.wms.loan.bean.ImageDemo.ImagePagerActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面list适配器
 * 
 */
@SuppressLint("InflateParams")
public class ChatMsgAdapter extends BaseAdapter {

	/**
	 * These are the values getItemViewType returns; they must stay within 0..5 because
	 * getViewTypeCount reports 6 and ListView uses them to index its recycled views.
	 */
	private final int LEFT_TEXT_MSG = 0; // 消息类型 评论文字
	private final int LEFT_PIC_MSG = 1; // 消息类型 评论图片
	private final int LEFT_VOICE_MSG = 2; // 消息类型 评论语音

	private final int RIGHT_TEXT_MSG = 3; // 消息类型 回复文字
	private final int RIGHT_PIC_MSG = 4; // 消息类型 回复图片
	private final int RIGHT_VOICE_MSG = 5; // 消息类型 回复语音

	/**
	 * mAccept_feedback_id sets the side of every row: a create_id equal to it goes left, any other
	 * goes right. It also selects voiceFlag and decides whether system messages are clickable.
	 */
	private String mFeedback_user_id, mAccept_feedback_id; // 回复人id  评论人id
	private Context mContext;
	private List<Map<String, Object>> mList;
	private LayoutInflater mInflater;
	private LruCache<String, Bitmap> mMemoryCache; //图片内存缓存
    /**
     * Shared by every voice row. playVoice resets it before each clip, and the click handler
     * replaces it with a new instance when isPlaying throws IllegalStateException.
     */
    public MediaPlayer mp = new MediaPlayer();
    private AnimationDrawable mVoiceAnimation;  //语音动画
    /**
     * Set just before a download starts and read by VoiceFileTask.onPostExecute, so it holds
     * whichever row was clicked most recently.
     */
    private ViewHolder voiceHolder; //异步任务线程使用、记录播放语音的holder
    private int voiceFlag = 0;  //记录播放语音的标签（用户点击播放语音发送信息者则为1 否则为0）
    private ListView mListView;
    private AudioManager am; //音频管理器
    /**
     * Icon of the row whose animation is running; it is hidden while animating and shown again
     * when playback stops or another clip starts.
     */
    private ImageView last_voice_pic = null;
    /**
     * Reused for every picture click: image_urls is set once here, and only image_index changes
     * between launches.
     */
    private Intent imagePagerIntent = null;
    private ChatContentActivity activity = null;
    /**
     * Lets the click handler treat a second tap on the row that is still playing as a stop
     * request.
     */
    private int last_play_voice_position = 0; 
    
    
	public ChatMsgAdapter(Context mContext, List<Map<String, Object>> mList,
			String accept_feedback_id, String feedback_user_id, AudioManager am) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		this.am = am;
		this.mAccept_feedback_id = accept_feedback_id;
		this.mFeedback_user_id = feedback_user_id;
		mInflater = LayoutInflater.from(mContext);
		activity = (ChatContentActivity) mContext;
        imagePagerIntent = new Intent(mContext, ImagePagerActivity.class);
        imagePagerIntent.putExtra("image_urls", ChatContentActivity.imagePath);
        //获取应用程序最大可用内存   
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);  
        //设置图片缓存大小为程序最大可用内存的1/7   
        int cacheSize = maxMemory / 7;  
        // sizeOf reports each bitmap in KB so eviction matches that budget; a 200x200 ARGB_8888
        // bitmap counts 160000 / 1024 = 156.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // 重写此方法来衡量每张图片的大小，默认返回图片数量。
                    return (bitmap.getByteCount()/1024);
                }
        };  
	}

	/**
	 * 将bitmap加入到缓存
	 * 
	 * @param key
	 * @param bitmap
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored under a key is kept, and a later bitmap for the same key is
		// dropped rather than replacing it.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * 从缓存中取图片
	 * 
	 * @param key
	 * @return
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Returns the shared player to its idle state; playVoice also resets it before loading each
	 * clip.
	 */
	public void initMediaPlayer(){
		 mp.reset();
	}
	
	public void releaseMediaPlayer(){
		if (mp!=null) mp.release();
	}
	
	@Override
	public int getCount() {
		// A null list shows as an empty chat.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids shift whenever messages are inserted above.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	/**
	 * 聊天消息类型对应
	 */
	@Override
	public int getItemViewType(int position) {
		// message_info_type is parsed from its string form; a missing key yields "null" and
		// parseInt throws NumberFormatException.
		Map<String, Object> map = mList.get(position);
		int type = Integer.parseInt(map.get("message_info_type") + "");
		// Ids are compared as strings, so an Integer 12 under create_id matches an accepted id of
		// "12" and the row goes left.
		if (mAccept_feedback_id.equals(map.get("create_id") + "")) {
			switch (type) {
			case 1:
				return LEFT_TEXT_MSG;
			case 2:
				return LEFT_VOICE_MSG;
			case 3:
				return LEFT_PIC_MSG;
			case 11: //系统消息
				return LEFT_TEXT_MSG;
			default:
				return LEFT_TEXT_MSG;
			}
		} else {
			switch (type) {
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
	 * The raw type picks the layout family and getItemViewType picks the side; type 11 and unknown
	 * types get the text layouts, which agrees with their view types. Views are inflated with a
	 * null parent.
	 */
	private View createViewByType(Map<String,Object> map, int position) {
		int type = Integer.parseInt("" + map.get("message_info_type"));
		switch (type) {
		case 1:
			return getItemViewType(position) == LEFT_TEXT_MSG ? 
					mInflater.inflate(R.layout.item_left_text_msg, null) : mInflater.inflate(R.layout.item_right_text_msg, null);
		case 2:
			return getItemViewType(position) == LEFT_VOICE_MSG ? 
					mInflater.inflate(R.layout.item_left_voice_msg, null) : mInflater.inflate(R.layout.item_right_voice_msg, null);
		case 3:
			return getItemViewType(position) == LEFT_PIC_MSG ? 
					mInflater.inflate(R.layout.item_left_pic_msg, null) : mInflater.inflate(R.layout.item_right_pic_msg, null);
		case 11:
			return getItemViewType(position) == LEFT_TEXT_MSG ? 
					mInflater.inflate(R.layout.item_left_text_msg, null) : mInflater.inflate(R.layout.item_right_text_msg, null);
		default:
			return getItemViewType(position) == LEFT_TEXT_MSG ? 
					mInflater.inflate(R.layout.item_left_text_msg, null) : mInflater.inflate(R.layout.item_right_text_msg, null);
		}
	}
	
	@Override
	public View getView(final int my_position, View convertView, ViewGroup parent) {
		// The parent is kept the first time so BitmapWorkerTask can later look up picture views by
		// tag.
		if(mListView == null) mListView = (ListView) parent;
		ViewHolder holder;
		// 获得对象并强转为map
		final Map<String, Object> map = mList.get(my_position);
		int type = Integer.parseInt("" + map.get("message_info_type"));
		// ListView only recycles a view of the same item view type, and types 1, 11 and unknown
		// share the text layout, so a reused holder always has the fields the handler needs.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createViewByType(map, my_position);
			// Only the views that exist in the inflated layout are looked up; the other holder
			// fields stay null, which is why the long-click hookup checks text_msg first.
			switch (type) {
			case 1:
				holder.tv_person_name = (TextView) convertView.findViewById(R.id.tv_person_name);
				holder.sys_notice = (ImageView) convertView.findViewById(R.id.iv_sys_notice);
				holder.text_msg = (TextView) convertView.findViewById(R.id.tv_text_msg);
				holder.send_fail_flag = (ImageView) convertView.findViewById(R.id.iv_text_sendfail);
				holder.tv_create_task_time = (TextView) convertView.findViewById(R.id.tv_create_task_time);
				holder.text_click_layout = (LinearLayout) convertView.findViewById(R.id.rl_text_layout);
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
			case 3:
				holder.tv_person_name = (TextView) convertView.findViewById(R.id.tv_person_name);
				holder.picture = (ImageView) convertView.findViewById(R.id.iv_pic_src);
				holder.send_fail_flag = (ImageView) convertView.findViewById(R.id.iv_pic_sendfail);
				holder.tv_create_task_time = (TextView) convertView.findViewById(R.id.tv_create_task_time);
				holder.pic_click_layout = (RelativeLayout) convertView.findViewById(R.id.rl_pic_layout);
				break;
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

		holder.tv_person_name.setText(map.get("create_user_name") + "");
		holder.tv_create_task_time.setText(map.get("create_datetime") + "");
        if(holder.text_msg != null){
            // The anonymous listener needs a final reference, and holder is not final.
            final ViewHolder holder2 = holder;
            holder.text_msg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    DialogTvTwoButton.showPopWindows(mContext, holder2.text_msg);
                    // Returning false leaves the long press unconsumed, so a normal click can
                    // still follow it.
                    return false;
                }
            });
        }
		// Unknown types get only their name and time set; type 11 shares the text handler.
		switch (type) {
		case 1:
			handleTextMsg(map, holder, my_position);
			break;
		case 2:
			handleVoiceMsg(map, holder, my_position, convertView);
			break;
		case 3:
			handleImgMsg(map, holder, my_position);
			break;
		case 11:
			handleTextMsg(map, holder, my_position);
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * 处理文字消息
	 * 
	 * @param map
	 * @param holder
	 * @param position
	 */
	private void handleTextMsg(final Map<String, Object> map, ViewHolder holder, final int position) {
        // A message_type of "1" hides the system-notice icon and resets the plain style; any other
        // value shows the icon.
        if ("1".equals(""+map.get("message_type"))) {
            holder.sys_notice.setVisibility(View.GONE);
            holder.text_msg.setTextColor(mContext.getResources().getColor(R.color.font_black));
            holder.text_msg.getPaint().setUnderlineText(false);
        } else {
            holder.sys_notice.setVisibility(View.VISIBLE);
        }

        //类型为系统消息、若是发给当前登陆人的消息、则消息可点击(改颜色，加下划线)
        if("11".equals(map.get("message_info_type")+"") && mAccept_feedback_id.equals(activity.user_id)){
            // Reached only for type 11 rows when the accepted feedback id equals the activity's
            // user_id. Both the layout and the text open the time dialog, seeded with
            // message_date.
            holder.text_msg.setTextColor(mContext.getResources().getColor(R.color.font_blue));
            
            TextPaint paint = holder.text_msg.getPaint();
            paint.setColor(mContext.getResources().getColor(R.color.font_blue));
            // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
            // switched back on after it.
            paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            paint.setAntiAlias(true);
            
            holder.text_click_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTimeDialog(position, map.get("message_date") + "");
				}
			});
            holder.text_msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTimeDialog(position, map.get("message_date") + "");
				}
			});
         }else{
        	//否则消息不可点击
        	holder.text_msg.setTextColor(mContext.getResources().getColor(R.color.font_black));
        	holder.text_msg.getPaint().setUnderlineText(false);
        	// Listeners are cleared because this view may be recycled from a clickable system row,
        	// which would otherwise keep opening the dialog.
        	holder.text_msg.setOnClickListener(null);
        	holder.text_click_layout.setOnClickListener(null); 
         }
		holder.text_msg.setText(map.get("message_info") + "");
		// 判断发送是否失败
		if (map.get("send_flag") != null
				&& Integer.parseInt(map.get("send_flag") + "") == 0) {
			// A send_flag of 0 marks a failed send and shows the resend icon; a missing or any
			// other send_flag counts as sent.
			holder.send_fail_flag.setVisibility(View.VISIBLE);
			resendMsg(holder.send_fail_flag, position, 1);
		} else {
			holder.send_fail_flag.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 处理语音消息
	 * 
	 * @param map
	 * @param holder
	 * @param my_position
	 * @param convertView 
	 */
	private void handleVoiceMsg(final Map<String, Object> map,
			final ViewHolder holder, final int my_position, final View convertView) {
		// The unread badge shows only for messages created by someone other than the current user
		// whose is_read is "0".
		if(!activity.user_id.equals(map.get("create_id") + "") && map.get("is_read") != null && 
				"0".equals("" + map.get("is_read"))) holder.is_read.setVisibility(View.VISIBLE);
		else holder.is_read.setVisibility(View.GONE);
		
		// For voice rows, message_date holds the duration in seconds: 75 gives min "1" and sec
		// "15", shown as 1′15″, while 45 gives 45″ with no minutes part.
		int duration = Integer.parseInt(map.get("message_date") + "");
		String min = duration / 60 + "";
        String sec = duration % 60 + "";
        holder.tv_voice_time.setText(("0".equals(min) ? "" : min + "′")
                + sec + "″"); 

		// 判断发送是否失败
		if (map.get("send_flag") != null
				&& Integer.parseInt(map.get("send_flag") + "") == 0) {
			holder.send_fail_flag.setVisibility(View.VISIBLE);
			resendMsg(holder.send_fail_flag, my_position, 2);
		} else {
			holder.send_fail_flag.setVisibility(View.GONE);
		}
		// A tap on the row still playing stops it. Any other tap marks the clip read, picks the
		// animation side, requests focus, then plays the local file or downloads it first.
		holder.voice_click_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
				    // isPlaying can throw IllegalStateException when the player has been released
				    // or is in an error state.
				    if(last_play_voice_position == my_position && mp.isPlaying()){
					    mp.stop();
					    am.abandonAudioFocus(null);
					    if (mVoiceAnimation != null) mVoiceAnimation.stop();
					    last_voice_pic.setVisibility(View.VISIBLE);
					    return ;
	 			    }else last_play_voice_position = my_position; 
				} catch (Exception e1) {
					// When the probe throws, this row becomes the reference for later taps and
					// playback continues below.
					last_play_voice_position = 0;
					last_voice_pic = holder.iv_voice_pic;
				}
				
				// The first play of an unread clip hides the badge, reports it through the service
				// and writes "1" into the list, so a rebind keeps the badge hidden.
				if(!activity.user_id.equals(map.get("create_id") + "") && map.get("is_read") != null && 
						"0".equals("" + map.get("is_read"))){
					holder.is_read.setVisibility(View.GONE);
					activity.ccService.sendMessageIsRead(1, map.get("task_message_id") + "");
					mList.get(my_position).put("is_read", "1");
				}
				 
				if (mAccept_feedback_id.equals(map.get("create_id") + ""))
					voiceFlag = 0;
				else
					voiceFlag = 1;
				// Focus is requested with a null listener, so focus changes from other apps are
				// not reported here; playback below runs whatever the request returns.
				int ret = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				  if(ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) { 
			 	      //获得音频焦点
		          try {  
		        	  // isPlaying serves as a probe: after stopVoiceAndAnimation has released the
		        	  // player it throws, and a fresh MediaPlayer replaces it.
		        	  mp.isPlaying();	
	              } catch (IllegalStateException e) { 
	        	      mp = null;
	        	      mp = new MediaPlayer();
	        	  } 
	              }
				// The same key is read by resendMsg, so both spellings must match whatever fills
				// the list.
				if (map.get("local_voice_paht") != null&& !"".equals(map.get("local_voice_paht")+"")) {//如果有本地语音文件地址
					playVoiceCartoon(holder,voiceFlag);
					playVoice(map.get("local_voice_paht") + "", holder);
				} else {
					// The holder is saved for VoiceFileTask; for a remote clip, message_info holds
					// its URL.
					voiceHolder = holder;
					
					new VoiceFileTask().execute(""+map.get("message_info"));//在线播放语音
				}
			}
		});
	}

	
	/**
	 * 处理图片消息
	 * 
	 * @param map
	 * @param holder
	 * @param position
	 */
	@SuppressLint("NewApi")
	private void handleImgMsg(Map<String, Object> map, final ViewHolder holder, int position) {
		//图片消息如果有本地路径、则从本地路径读图片出来，否则从网络读图片出来
		if (map.get("local_image_path") != null && !"".equals(map.get("local_image_path")+"")) {//如果有本地图片文件地址
			// The local path serves as both the view's tag and the cache key, which lets
			// BitmapWorkerTask find this view again with findViewWithTag.
			final String image_path = map.get("local_image_path")+"";
			holder.picture.setTag(image_path);
			Bitmap bitmap = getBitmapFromMemCache(image_path);  
	        if(bitmap == null){  
	            // On a cache miss the view keeps whatever bitmap it showed before until the task
	            // delivers.
	            new BitmapWorkerTask().execute(image_path);  
	        }else{  
	            holder.picture.setImageBitmap(bitmap);  
	        }
	        holder.pic_click_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkBigPicture("file://"+image_path);
				}
			});
		}else{	//用imageLoader框架读网络图片
			// Clearing the tag stops a pending BitmapWorkerTask for an earlier local path from
			// finding this recycled view and drawing into it.
			holder.picture.setTag(null);
            final String file_url = map.get("message_info")+"";
            // Remote pictures are cached under FileCacheUtil.getFileName of the URL rather than
            // under the URL itself.
            final String temp_url = FileCacheUtil.getFileName(file_url);
            Bitmap bitmap = getBitmapFromMemCache(temp_url);
            if(bitmap != null){  
                holder.picture.setImageBitmap(bitmap);  
            }else{
                MyImageLoaderManager.getInstance(mContext).loadDisplayImage(file_url,
                        holder.picture, new SimpleImageLoadingCallBack(){
                	
                	@Override
                	public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
                		super.onLoadingComplete(imageUri, view, loadedImage);
                		// The bitmap is read back from the ImageView rather than from loadedImage,
                		// so the cast needs the displayed drawable to be a BitmapDrawable.
                		Bitmap photo = ((BitmapDrawable)holder.picture.getDrawable()).getBitmap();
                		addBitmapToMemoryCache(temp_url, photo);
                	}
                });
            }

	        holder.pic_click_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkBigPicture(file_url);
				}
			});
		}
    	
		// 判断发送是否失败
		if (map.get("send_flag") != null
				&& Integer.parseInt(map.get("send_flag") + "") == 0) {
			holder.send_fail_flag.setVisibility(View.VISIBLE);
			resendMsg(holder.send_fail_flag, position, 3);
		} else {
			holder.send_fail_flag.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示大图
	 * 
	 * @param file_url
	 */
	private void checkBigPicture(String file_url){
		// A running clip is stopped before the viewer opens. Exceptions are swallowed, for example
		// when mVoiceAnimation or last_voice_pic is null or the player has been released.
		try {
			if (mp.isPlaying()) {
				mVoiceAnimation.stop();
				mp.stop();
				am.abandonAudioFocus(null);
				last_voice_pic.setVisibility(View.VISIBLE);
			}
		} catch (Exception e1) {
		}		
		if(ChatContentActivity.imagePath == null) return;
    	// The index of the tapped URL in the shared list becomes the viewer's starting page.
    	int position = ChatContentActivity.imagePath.indexOf(file_url);
    	if(position == -1) return;
        imagePagerIntent.putExtra("image_index", position);
		mContext.startActivity(imagePagerIntent);
	}
	
	/***
	 * 播放图片动画并 隐藏语音标签
	 */
	@SuppressLint("ResourceType")
	private void playVoiceCartoon(ViewHolder holder,int flag) {
		// The previous animation is stopped and its icon revealed first, so only one row animates
		// at a time.
		if (mVoiceAnimation != null) {
			mVoiceAnimation.stop();// 上一次动画停止
			if(last_voice_pic != null) last_voice_pic.setVisibility(View.VISIBLE);
		}

		if (flag==0)
			holder.voice_pic.setImageResource(R.drawable.voice_left);
		else
			holder.voice_pic.setImageResource(R.drawable.voice_right);
		
		// The drawable set just above must be an AnimationDrawable, or this cast fails.
		mVoiceAnimation = (AnimationDrawable) holder.voice_pic.getDrawable();
		holder.iv_voice_pic.setVisibility(View.GONE);
		last_voice_pic = holder.iv_voice_pic;
		mVoiceAnimation.start();
	}

	/***
	 * 播放语音
	 */
	private void playVoice(String voiceFilePath, final ViewHolder holder) {
		// A new completion listener is set for each clip and captures its holder. It nulls
		// mVoiceAnimation, so the next playVoiceCartoon skips stopping it.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				am.abandonAudioFocus(null);
				if (mVoiceAnimation != null) {
					mVoiceAnimation.stop();
					mVoiceAnimation = null;
					holder.iv_voice_pic.setVisibility(View.VISIBLE);
				}
			}
		});
		File file = new File(voiceFilePath);
		try {
			// reset returns the player to idle, so setDataSource is valid even after an earlier
			// clip; prepare is synchronous and blocks the calling thread until the file is ready.
			mp.reset();
			//采用本地音频文件
			mp.setDataSource(file.getPath());
			mp.prepare();
			
			mp.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			stopVoiceOnError(holder);
		} catch (SecurityException e) {
			e.printStackTrace();
			stopVoiceOnError(holder);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			stopVoiceOnError(holder);
		} catch (IOException e) {
			e.printStackTrace();
			stopVoiceOnError(holder);
		}
	}

	/**
	 * Undoes playVoiceCartoon after a failed start: it stops the animation, shows the icon again,
	 * gives up focus and tells the user.
	 */
	private void stopVoiceOnError(ViewHolder holder) {
		if (mVoiceAnimation != null) {
			mVoiceAnimation.stop();
			mVoiceAnimation = null;
		}
		holder.iv_voice_pic.setVisibility(View.VISIBLE);
		am.abandonAudioFocus(null);
		Toast.makeText(mContext, "语音播放失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 将图片按原比例缩放
	 * 
	 * @param path
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	private static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// 调用上面定义的方法计算inSampleSize值
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// 使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		// Returns null if the file cannot be decoded, which BitmapWorkerTask checks before
		// caching.
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Example: a 1200x800 image with a 200x200 target gives heightRatio round(800/200) = 4 and
		// widthRatio round(1200/200) = 6; the smaller value, 4, decodes to 300x200, so both sides
		// stay at or above the target.
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 重发消息
	 * 
	 * @param img_view
	 * @param position 消息位置
	 * @param msg_type
	 *            消息类型 1:文字 2:语音 3: 图片
	 */
	@SuppressWarnings("unchecked")
	private void resendMsg(final ImageView img_view, final int position,
			final int msg_type) {
		// The listener is replaced on every bind, so a recycled icon resends the current row; the
		// message is read from mList at click time.
		img_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ChatContentActivity activity = (ChatContentActivity) mContext;
				// The argument passed to select is ignored, so any call to select triggers the
				// resend.
				activity.setDialogTwoButton("提示", "重发该消息?", new PopUpWindowCallBack() {
					@Override
					public void select(int i) {

						if (msg_type == 1) {
							activity.ccService.sendMsg("1", mList.get(position).get("message_info") + "", null, position);
						} else if (msg_type == 2) {
							List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
							Map<String, Object> map = new HashMap<String, Object>();
							File file = new File(mList.get(position).get("local_voice_paht")+"");
							map.put("file", file);
							map.put("position", position);
							map.put("message_info_type", "2");
							// The voice duration is measured again from the local file instead of
							// being taken from the row.
							map.put("message_date", RecordVoiceHelper.getVoiceDuration(file));
							list.add(map);
							activity.ccService.uploadFile(list, "audio/amr");
						} else if (msg_type == 3) {
							List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("file", new File(mList.get(position).get("local_image_path")+""));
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

	/***
	 * 关闭界面 停止语音、动画
	 */
	public void stopVoiceAndAnimation(){
		// Only a player that is still playing is reset and released; the click handler's isPlaying
		// probe then throws and creates a new one. Exceptions are swallowed.
		try{
			if (mp!=null) {
				if(mp.isPlaying()){
					mp.reset();
					mp.release();			
					am.abandonAudioFocus(null);
				}
			}
			if(mVoiceAnimation!=null) mVoiceAnimation.stop();
		}catch(Exception e){
		}
	}
	
	private void showTimeDialog(final int position, String time) {
		// The picker is bounded by ChatContentActivity.end_time. On success the row's type becomes
		// 1, so a rebind draws it as a plain text message, and the chosen time is sent to the
		// service.
		new DateTimePickDialogUtil(activity, time, new String[]{ChatContentActivity.end_time}).dateTimePicKDialog(1, new HttpCallbackImpl(){
			@Override
			public void onSuccess(Map<String, Object> map) {
				@SuppressWarnings("unchecked")
				Map<String, Object> updateMap = mList.get(position);
				updateMap.put("message_info_type", 1);
				mList.set(position, updateMap);
				
				String time_date = map.get("time")+"";
				activity.ccService.sendUpdateTaskTime(time_date, 2);
			}
		});
	}
	
	/**
	 * A null player or one whose isPlaying throws is reported as not playing.
	 */
	public boolean getMediaPlayerStatus(){
		if(mp == null) return false;
		try {
			return mp.isPlaying();
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * 定义ViewHolder存放关联视图组
	 */
	public static class ViewHolder {
        ImageView is_read;   //是否已读标志（点过播放语音和在聊天界面则标记为已读）
        RelativeLayout voice_click_layout;
        LinearLayout text_click_layout;
        /**
         * Each holder fills only the fields of its layout's type, so, for example, text rows leave
         * the voice and picture fields null.
         */
        TextView text_msg;
        ImageView send_fail_flag;
        TextView tv_person_name;
        TextView tv_create_task_time;
        RelativeLayout pic_click_layout;
        ImageView picture;
        ImageView voice_pic;
        TextView tv_voice_time;
        ImageView sys_notice;
        ImageView iv_voice_pic;
	}
	
	/**
	 * 取得语音文件异步任务
	 * 
	 */
	 
	class VoiceFileTask extends AsyncTask<String, Void, File> {

		String voiceFileUrl;

		@Override
		protected File doInBackground(String... params) {
			// Runs off the UI thread and fetches the file for the URL under the name
			// FileCacheUtil.getFileName derives from it.
			this.voiceFileUrl = params[0];
			File voiceFile = FileCacheUtil.loadFile(this.voiceFileUrl,
					FileCacheUtil.getFileName(this.voiceFileUrl));
			return voiceFile;
		}

		@Override
		protected void onPostExecute(File voiceFile) {
			// A download that yields no file shows a toast and gives the audio focus back, without
			// touching the player or the animation.
			if (voiceFile != null) {
			    // Plays into voiceHolder as it stands when the download finishes, which is the row
			    // clicked last.
			    playVoiceCartoon(voiceHolder,voiceFlag);
			    playVoice(voiceFile.getPath(),voiceHolder);
			} else {
				am.abandonAudioFocus(null);
				Toast.makeText(mContext, "语音文件不存在", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * bitmap异步任务
	 * 
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		String imageUrl;
		@Override
		protected Bitmap doInBackground(String... params) {
			// The parameter is a local path. The bitmap is decoded toward 200x200 and cached from
			// this worker thread.
			imageUrl = params[0];
			Bitmap bitmap = decodeSampledBitmapFromFile(imageUrl,200,200);  
			// 解码失败时不放入缓存
			if (bitmap != null) addBitmapToMemoryCache(imageUrl,bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The view is found by tag among the list's current children; if the row has scrolled
			// away or been rebound to another path, nothing is found and the bitmap only stays in
			// the cache.
			ImageView imageView = (ImageView) mListView.findViewWithTag(imageUrl);
            if(imageView != null && bitmap != null){  
                imageView.setImageBitmap(bitmap);  
            }  
		}
	}

}
