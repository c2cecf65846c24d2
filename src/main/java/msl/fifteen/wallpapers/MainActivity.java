/*
 * Main screen of the app. It starts the ad controllers and the Google banner, wires the buttons,
 * and fills a gallery with the pic_ drawables in a rotated random order. The download button works
 * only after canDownload is set, which the ad listeners do once an ad has been both clicked and
 * shown, using the flags shared between the two ad setups. A background thread calls showToast
 * every second, and showToast shows the download prompt on matching seconds until it interrupts
 * that same thread. onDestroy tears down the stored controller and that thread.
 */
package msl.fifteen.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Toast;

import com.Leadbolt.AdController;
import com.Leadbolt.AdListener;
import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.mobclick.android.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class MainActivity extends Activity{
	
	/**
	 * Static, so once set it stays true for the rest of the process, across new instances of this
	 * activity.
	 */
	public static boolean canDownload = false;
	/**
	 * The pic_ number of the gallery item last tapped, set just before the item menu is produced.
	 */
	public int girlID = 0;
	public ImageAdapter imageAdapter = null;
	/**
	 * Maps a gallery position to a drawable resource id, while mIdToPic maps the same position to
	 * its pic_ number.
	 */
	private int[] mImageIds = null;
	private HashMap<Integer,Integer> mIdToPic = null;
	
	private AdController myController;
	private AdController myBannerController;
	
	private AdView adView = null;
	/**
	 * Both ad listeners write these flags, so a click recorded by one and a shown screen recorded
	 * by the other can combine.
	 */
	private Boolean adClicked = false;
	private Boolean adScreenPresented = false;
	
	/**
	 * Counts how many times showToast has hit a matching second.
	 */
	private int showtime = 0;
	private FrameLayout layout = null;
	
	final String leadbolt_appwall_id = "LEADBOLT_APPWALL_ID";
	final String leadbolt_notify_id = "LEADBOLT_NOTIFY_ID";
	final String leadbolt_icon_id = "LEADBOLT_ICON_ID";
	final String leadbolt_banner_sdk_id = "LEADBOLT_BANNER_ID";
	
	/**
	 * myController is reassigned, so only the icon controller is kept and later destroyed in
	 * onDestroy.
	 */
	private void initBolt(){
		//--------------------预加载通知广告---------------------
		myController = new AdController(getApplicationContext(), leadbolt_notify_id);
		myController.setAsynchTask(true);
		myController.loadNotification();
		
		//-----------------预加载程序图标--------------
		myController = new AdController(getApplicationContext(), leadbolt_icon_id);
		myController.setAsynchTask(true);
		myController.loadIcon();
		
		//----------轮播广告------------------------
		layout = findViewById(R.id.mainlayout);
		// The banner controller is built in a Runnable posted to the layout, so myBannerController
		// stays null until that Runnable runs on the UI thread.
		layout.post(new Runnable(){
	        public void run() {
				myBannerController = new AdController(MainActivity.this, leadbolt_banner_sdk_id, new AdListener() {
		            public void onAdLoaded() {adScreenPresented = true;
		            	// Download unlocks only when a click has also been recorded, after which
		            	// the banner is destroyed.
		            	if(adClicked && adScreenPresented){myBannerController.destroyAd();canDownload = true;}
		            }
		            
		            public void onAdProgress() { }
		            
		            public void onAdCompleted() { }
		            
		            public void onAdClosed() { 	}
		            
		            public void onAdFailed() {
		            	//只要失败，立刻destroy
		            	MainActivity.this.runOnUiThread(new Runnable() {
		        			public void run() {
		        				if (myBannerController !=null){myBannerController.destroyAd();}
		        			}
		        		});
		            }
		            
		            public void onAdClicked() { adClicked = true; }
		        });
				
				myBannerController.loadAd();
	        }
		});
	}
	
	private void initAD(){
		//----------Google广告-----------------------
		adView = findViewById(R.id.adView);
		// Both flags start false here, so only ad events that arrive after this point count.
		adClicked = false;
		adScreenPresented = false;
		adView.setAdListener(new com.google.ads.AdListener() {
		      public void onReceiveAd(Ad ad) {
		      }
		      public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		      }
		      public void onPresentScreen(Ad ad) {adScreenPresented = true;}
		      public void onDismissScreen(Ad arg0) {
		    	  // Both a click (leaving the app) and a shown screen are required before the
		    	  // banner is hidden and download is allowed.
		    	  if(adClicked && adScreenPresented){adView.setVisibility(View.GONE);canDownload =true;}}
		      public void onLeaveApplication(Ad ad) {adClicked = true;}
		});
		AdRequest adReq = new AdRequest();
		adView.loadAd(adReq);
	}
	
	private void initButton(){
		//-----------AppWall按钮------------------------------
		Button topButton = findViewById(R.id.top);
		topButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
		        String url = "http://ad.leadboltads.net/show_app_wall?section_id=" + leadbolt_appwall_id;
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        startActivity(intent);
			}
		});
		
		//----------本应用更多应用------------------------
		Button promoteButton = findViewById(R.id.promote);
		promoteButton.setOnClickListener(new View.OnClickListener(){
			final DataPrepareThread dataPrepareThread = new DataPrepareThread(MainActivity.this);
			// The Handler is created with this listener on the UI thread, so handleMessage runs
			// there even though the worker thread sends the message. what 0 shows the dialog; what
			// 1 is never sent from this listener.
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==0){
						// 对话框
						MainActivity.this.setTheme(android.R.style.Theme_Black);
		    	        AlertDialog.Builder promote = new AlertDialog.Builder(MainActivity.this);
		    	        promote.setTitle(R.string.promoteTitle);
		    	        promote.setIcon(R.drawable.icon);       
		    	        ListView myListView = new PromoteListView(MainActivity.this
		    	        		, dataPrepareThread.list, dataPrepareThread.headerPositions, dataPrepareThread.useNetXml);
		    	        promote.setView(myListView);
		    	        promote.setNegativeButton("Close", new DialogInterface.OnClickListener(){
		                    public void onClick(DialogInterface dialog, int whichButton){
		            	        dialog.cancel();
		                    }
		    	        });
		    	        promote.show();
					    MainActivity.this.setTheme(android.R.style.Theme_Light);
					}
					if(msg.what==1){
						Toast.makeText(MainActivity.this, getString(R.string.finish_download), Toast.LENGTH_LONG).show();
					}
				}
			};
			
			public void onClick(View v) {
				final ProgressDialog progressDialog = ProgressDialog.show(MainActivity.this, "Waiting...", "Data Processing...", true);
		    	new Thread(new Runnable(){
		    		public void run(){
		    			//1 后台服务运行
		    			if(dataPrepareThread.setListData())
		    			{
		    				progressDialog.dismiss();
		    				//发送消息显示对话框(UI事件)
		    				Message msg = new Message();
		    				//工作完成标识
		    				msg.what = 0;
		    				handler.sendMessage(msg);
		    			}else{
		    				progressDialog.dismiss();
		    			}
		    		}
		    	}).start();
			}
		});
		
		//-----------评价本应用按钮------------------------------
		Button commentButton = findViewById(R.id.rate);
		commentButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String link = MainActivity.this.getPackageName();
				String uriString = "market://details?id=" + link;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
				startActivity(intent);
			}
		});
		
		
		//------------下载按钮-------------------------------
		Button downloadButton = findViewById(R.id.download);
		downloadButton.setOnClickListener(new View.OnClickListener(){
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==1){
						Toast.makeText(MainActivity.this, getString(R.string.finish_download), Toast.LENGTH_LONG).show();
					}
				}
			};
			
			public void onClick(View v) {
				// Until an ad has been clicked and shown, a tap only shows the push_click prompt.
				if(canDownload){
					final FileUtil fileUtil = new FileUtil(MainActivity.this);		//下载
			    	Toast.makeText(MainActivity.this, getString(R.string.start_download), Toast.LENGTH_LONG).show();
			    	new Thread(new Runnable(){
			    		public void run(){
			    			//1 后台服务运行
			    			if(fileUtil.saveAllImageToSD())
			    			{
			    				Message msg = new Message();
			    				//工作完成标识
			    				msg.what = 1;
			    				handler.sendMessage(msg);
			    			}
			    		}
			    	}).start();	
				}else{
					Toast.makeText(MainActivity.this, getString(R.string.push_click), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// The banner controller gets the back key first, and the exit dialog appears only when
			// it declines it.
			if(myBannerController.onBackPressed()){
				return true;
			}else{
				CharSequence[] items = { 
						getResources().getString(R.string.exitRank),
						getResources().getString(R.string.exitCancel),
						getResources().getString(R.string.exitExit) };
				
		    	AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this);     
		    	exitBuilder.setTitle(R.string.exitTitle);     
		    	exitBuilder.setIcon(R.drawable.icon);         
		    	exitBuilder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener()
		    	{ 
		    		public void onClick(DialogInterface dialog, int item)
		    		{ 
		    			if(item==0){
		    				String uriString = "market://details?id=" + getPackageName();
		    				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
		    				startActivity(intent);
		    			}
		    			if(item==1) dialog.cancel();
		    			// Item 2 ends the whole process immediately, and item 1 just closes the
		    			// dialog.
		    			if(item==2) System.exit(0);
		    		} 
		    	});     
		    	exitBuilder.show();
				return true;
			}
		} 
		else
			return super.onKeyDown(keyCode, event);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);}
	protected void onDestroy() {
		myController.destroyAd();
		// Stops the prompt thread, whose loop checks the interrupt flag.
		if(thread.isAlive()){  thread.interrupt(); }
		super.onDestroy();}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	    
	    setContentView(R.layout.main);
	    
	    initBolt();
	    initAD();
	    initButton();

	    setImagesToIdArray();
		Gallery gallery = findViewById(R.id.gallery);
		imageAdapter = new ImageAdapter(this, mImageIds, mIdToPic);
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				girlID = mIdToPic.get(position);
				MenuFactory.ProduceItemMenu(MainActivity.this);
			}
		});
		
		try {
			// This sleep runs on the UI thread, so the first prompt and the first showToast call
			// come one second into onCreate.
			Thread.sleep(1000);
			Toast.makeText(MainActivity.this, getString(R.string.push_download), Toast.LENGTH_LONG).show();
			showToast();
		} catch (InterruptedException e) {e.printStackTrace();}
	    
		thread = new Thread(new Runnable() { 
            @Override 
            public void run() { 
                // The loop ends when the thread is interrupted, either by onDestroy or by
                // showToast itself.
                while (!Thread.currentThread().isInterrupted()) { 
                    try { 
                    	showToast();
                        Thread.sleep(1000); 
                    } catch (InterruptedException e) { 
                        // sleep clears the interrupt flag when it throws, so it is set again here
                        // to let the loop condition see it.
                        Thread.currentThread().interrupt();
                    } catch (Exception e) {}
                } 
            } 
        }); 
        thread.start();  
	}

	@Override 
    public boolean onCreateOptionsMenu(Menu menu) { 
        getMenuInflater().inflate(R.menu.menu, menu); 
        return super.onCreateOptionsMenu(menu); 
    } 
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
        return MenuFactory.ProduceMenu(item.getItemId(), this); 
    } 
    
    //在每分钟的第0、15、30、45秒提示下载，最多两次
	private Thread thread;
    /**
     * A call does something only when the wall-clock second is 0, 15, 30 or 45. For example,
     * prompts show at :15 and :30 while showtime is 0 and 1, and the next matching second
     * interrupts the thread. The thread is interrupted early if an ad was clicked or presented.
     */
    private void showToast(){
    	runOnUiThread(new Runnable() {
			public void run() {
				Date d = new Date();
				int seconds = d.getSeconds();
				if(seconds == 0 || seconds==15 || seconds ==30 || seconds ==45 ){
					if(showtime < 2){
						if(adClicked || adScreenPresented){
							thread.interrupt();
						}else{
		    				Toast.makeText(MainActivity.this, getString(R.string.push_download), Toast.LENGTH_LONG).show();
						}
	    			}else{
	    				thread.interrupt();
	    			}
	    			showtime++;
				}
			}
		});
	}

	/**
	 * Fills both maps with every pic_ number, starting at a random one and wrapping around. With 5
	 * pictures and a start of 3, positions 0..4 map to pic_3, pic_4, pic_0, pic_1, pic_2.
	 */
	private void setImagesToIdArray() {
		int girlMaxNumber = Integer.parseInt(getString(R.string.max_girl_num));
		
		//1 设置mImageIds
		if(mImageIds == null) mImageIds = new int[girlMaxNumber];
		
		//2 设置mIdToPic
		if(mIdToPic == null) mIdToPic = new HashMap<Integer, Integer>();
		
		//3 确定开始idName号, 随机数
		int idName = Math.abs(new Random().nextInt()) % girlMaxNumber;
		
		//4 循环添加
		for(int idIndex=0; idIndex<girlMaxNumber; idIndex++){
			// Wraps back to pic_0 after the last number, so each picture appears exactly once.
			if(idName == girlMaxNumber) idName = 0;
			String res = "pic_" + idName;
			int resourceId = getResources().getIdentifier(res, "drawable", getPackageName());
			mImageIds[idIndex] = resourceId;
			mIdToPic.put(idIndex, idName);
			idName++;
		}
	}
}
