/*
 * Fetches a switch flag, a version number, a JSON config and a set of images from a per-game
 * server folder, and caches the config, images and version in the app's private "wui" directory.
 * The constructor starts the switch and version requests on worker threads. Each DownloadThread
 * reports every result to mHandler, which handles it on the UI thread. A newer server version
 * leads to the config download and then one download thread for all images. An equal or older
 * version loads the cached files instead. Every path that finishes calls ioEnd, which sets bIoEnd
 * and starts the floating window.
 */
package com.elvilia.l.qygwui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import floatwindow.xishuang.float_lib.FloatActionController;
import floatwindow.xishuang.float_lib.permission.FloatPermissionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetFileIO {
	/**
	 * Connect timeout in milliseconds, applied to every request.
	 */
	public static final int conTimeout  = 3000;
	/**
	 * These two values are matched against DownloadThread.name to choose between saving the body
	 * to a file and returning it as bytes.
	 */
	public static final String kDownloadRes2Wdir = "downloadRes2Wdir";
	public static final String kHttpConn = "httpConn";
    /**
     * Name passed to getDir; cached config, images and version.txt are all stored flat in this
     * private directory.
     */
    public static final String wdir = "wui";
	
	/**
	 * Read only in the constructor, so a change reaches only instances created afterwards.
	 */
	public static String url = "http://203.0.113.1:13006/";
	public static final String FN_VER = "version.txt";
	public static final String FN_CFG = "cfg.json";
	public static final String FN_SWITCH = "switch.cfg";
	public Activity activity;
	
	public String cfgUrl;
	public String switchUrl;
	/**
	 * Same length and order as imgUrls; a null slot means that image has not reported back yet.
	 */
	public Bitmap[] imgs;
	/**
	 * Fallback bitmap put in any image slot whose download failed, so the completion check still
	 * sees the slot as filled.
	 */
	private Bitmap defImg;
	public String[] h5Urls; public String[] imgUrls; public Bitmap builtInImg;
    public String builtInImgUrl; 
	public int type;
	public int devW;
	public int devH;
	public boolean move;
	public double defX;
	public double defY;
	public String bulitInH5Url;
    public String versionUrl;    

	/**
	 * Set true by ioEnd, whichever path ends the flow.
	 */
	public boolean bIoEnd;
    
	/**
	 * Starts at -1 and is set to 0 only when a newer server version starts the config download.
	 */
	public volatile int resIOResult = -1; 
	
    /**
     * GET_DATA and WRITE_TO_FILE go into Message.what, which handleMessage never reads; the other
     * codes go into arg2 to name the request.
     */
    static int GET_DATA = 222;
    static int WRITE_TO_FILE = 111;
    static int RES_GET =  2;
    static int CFG_GET = 1;
    static int UPDATE_END = 3;
    static int VERSION_GET = 0;
    static int SWITCH_GET  =5;
    public String gameid="";
    /**
     * The request URLs are built here from the static base url, so gameid must be set before any
     * request starts.
     */
    public NetFileIO(Activity activity, String gameid){
        this.activity=activity ; this.gameid=gameid;
        cfgUrl = url+"gamemgr/"+gameid+"/"+FN_CFG;  switchUrl =  url+"gamemgr/"+gameid+"/"+FN_SWITCH;
        versionUrl = url+"gamemgr/"+gameid+"/"+FN_VER;
        defImg =  BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.little_monk); 
       // The switch and version requests run on separate threads, so their replies can arrive in
       // either order.
       getSwitch();
       getVersion(); 
    }
    /**
     * Stays "0" until the switch request succeeds, and is reset to "0" when it fails.
     */
    public  String curSwitch = "0";
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs NetFileIO, so that
     * thread must have one.
     */
    private  Handler mHandler = new Handler(){
                             
            @Override
            public void handleMessage(final Message msg) {
                // All state changes and follow-up requests run on the UI thread, so fields written
                // here are not touched by two handler calls at once.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                               // arg1: 1 = success, 0 = failure; arg2: request kind
                               if ( msg.arg1 == 0 ) {
                                    String logInfo = null;
                                    // A version failure ends the flow at once, without loading the
                                    // cached config or images.
                                    if ( msg.arg2 == VERSION_GET ) {
                                        logInfo = "版本检查失败";
                                        ioEnd(); 
                                    }else if ( msg.arg2 == CFG_GET ){
                                        logInfo = "配置文件获取失败";
                                        ioEnd();
                                    }else if ( msg.arg2 == RES_GET ){
                                        logInfo = "部分资源更新失败";
                                    }else if ( msg.arg2 == SWITCH_GET ){
                                    				// A switch failure shows no toast; it only restores
                                    				// the default flag.
                                    				curSwitch = "0";
                                    } 
                                    if ( logInfo != null ) Toast.makeText(activity, logInfo, Toast.LENGTH_SHORT).show();  
                               } else if ( msg.arg1 == 2 ){
                                   if ( msg.arg2 == RES_GET ) {
                                       
                                   }  
                               }
                               else if ( msg.arg2 == SWITCH_GET ) {
                                   HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;  
                                   // Each message map holds exactly one entry, URL to result, so
                                   // the first value is the payload.
                                   byte[] curSwitchB = (byte[])map.values().toArray()[0];
                                   String curSwitchStr =  new String(curSwitchB);
                                   curSwitch = curSwitchStr.trim();
                               } 
                               else if ( msg.arg2 == VERSION_GET ) {
                                   HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;  
                                   byte[] serverVersionB = (byte[])map.values().toArray()[0];
                                   String serverVersionStr =  new String(serverVersionB);
                                   newVersion = serverVersionStr.trim();                                    
                                   versionUpdate();                                     
                               } else if (  msg.arg2 == CFG_GET ) {
                                   HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;  
                                   // On a CFG_GET success the value is the cfg.json file already
                                   // saved in the wui directory.
                                   File cfgJsonFile  = (File)map.values().toArray()[0];
                                   downloadRes(cfgJsonFile); 
                               }
                               if (  msg.arg2 == RES_GET && msg.arg1 != 2 ) {
                                   // a failed download is loaded as defImg, so it reports back too
                                   loadNetImage(msg.obj);
                                   // The built-in image counts as good only if it was really
                                   // downloaded and decoded, not replaced by defImg.
                                   boolean goodBuiltInImg = builtInImg != null && builtInImg != defImg;
                                   // all images are present once every download has reported back
                                   boolean bImgs = builtInImg != null;
                                   for ( int i = 0  ; bImgs && i < imgs.length; ++i ) { 
                                       if ( imgs[i] == null ) {
                                           bImgs = false;
                                       }
                                   }
                                   // For example, with two imgUrls, completion is reached on the
                                   // third RES_GET message, once builtInImg and both slots are
                                   // non-null.
                                   if ( bImgs ) {
                                       // version.txt is written only when the built-in image
                                       // succeeded, so a failed built-in download leaves the old
                                       // local version and the next run downloads again.
                                       if ( goodBuiltInImg ) {
                                             writeData2File(activity.getDir(wdir,Context.MODE_PRIVATE).getPath()+File.separator, FN_VER, newVersion.getBytes());                                             
                                             localVersion = newVersion;
                                       }
                                       ioEnd(); 
                                   }
                               }
                    }
                });
                super.handleMessage(msg);
            }
    };
    /**
     * Called once per run on each finishing path; if float-window permission is refused, only a
     * toast is shown.
     */
    private void ioEnd(){
        bIoEnd = true;
        if (FloatPermissionManager.getInstance().applyFloatWindow(activity)) {
            FloatActionController.getInstance().startMonkServer(activity);
        } else {
            Toast.makeText(activity, "权限异常 浮窗可能无法显示", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Fetches a list of URLs one after another on its own thread and posts one message per URL to
     * the handler.
     */
    private class DownloadThread implements Runnable {
    	
    	 int arg2;
    	 String name;
    	 
         String url;
         String[] urls;
         Handler handler;
         
         /**
          * Each URL gets up to three attempts, with no delay between them.
          */
         int tryTimesMax = 3;
         int tryTimes = 0;
         
         public DownloadThread(int arg2, String funcName, String url,  Handler handler){
        	 this.arg2 = arg2;
        	 this.name = funcName;
        	 this.url = url;  this.urls = new String[]{url}; 
             this.handler = handler;
             this.curInd = 0;
         }
         public DownloadThread(int arg2, String funcName, String[] urls,  Handler handler){
             this.arg2 = arg2;
             this.name = funcName;
             this.urls = urls;
             this.handler = handler;
             this.curInd = 0;
         }
         /**
          * Index of the URL being fetched; moves forward after a success or after the last failed
          * attempt.
          */
         private int curInd  ;
         boolean stop = false;
        public void start() {
       	 Thread t = new Thread(this);
       	 t.start();
        }
        
        private void sendMsg(int what, int arg1, int arg2, Object obj) {
            if (handler == null)
                return;
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            msg.sendToTarget();
        }
        private void sendMyMsg(boolean bSuc, Object obj) {
        	// Chooses Message.what from the mode; the handler reads only arg1 and arg2.
        	int name_funcRelatedMsg = name.equals(kDownloadRes2Wdir) ? WRITE_TO_FILE : GET_DATA;
        	sendMsg(name_funcRelatedMsg, bSuc ? 1 : 0, arg2, obj);
        }
        
        /**
         * A null URL, for example a missing builtInImgUrl, gives a failure result without a
         * request.
         */
        private File download(String ul){
        	return ul == null ?  null : downloadRes2WDir(ul);
        }
        
        private byte[] getData(String ul) {
        	return httpConn(ul);
        }
        
   /**
    * Example: for three URLs where the second fails twice and then succeeds, three messages are
    * sent in URL order, and the two failed attempts send nothing. A URL that fails three times
    * sends one failure message carrying a null value. The loop stops after the last URL, so
    * exactly one message is posted per URL.
    */
   private void run2() {
       for (;!stop;) {
    	   HashMap<String, Object> map = new HashMap<String,Object>();
    	   Object v = null; 
    	   String curUrl = urls[curInd]; 
    	   boolean bSuc =true;
    	        	   
    	   if ( name.equals(kDownloadRes2Wdir)  ) {
    		   v = download(curUrl);
    		   bSuc = v != null ;
    	   } else if ( name.equals(kHttpConn) ){
    		   v = getData(curUrl);
    		   bSuc = v != null ;
    	   }
    	   // The URL is stored even when the value is null, so the handler can tell which item
    	   // failed.
    	   map.put(curUrl,v);
    	   /* callback */
    	   if (  bSuc  ) {
    		   sendMyMsg(bSuc , map);
    		   curInd++; tryTimes = 0;
    		   if ( curInd > urls.length-1 ) {
                  stop = true;  
    		   } 
    	   } else {
    		   ++tryTimes;
    		   if ( tryTimes >= tryTimesMax ) {
    			   sendMyMsg(bSuc , map);
    			   curInd++; tryTimes = 0;
    			   if ( curInd > urls.length-1 ) {
    				   stop =true;
    			   }
    		   } 
    	   }
       }
    }
        @Override
        public void run() {
           run2();
        }
        
   }
    
    /**
     * Its reply drives the rest of the flow through versionUpdate.
     */
    public void getVersion(){
        new DownloadThread(VERSION_GET, kHttpConn, versionUrl, mHandler).start();
    }
    public String newVersion;
    /**
     * For a newer server version, this starts the download chain; otherwise the flow ends right
     * away with the cached resources.
     */
    private void versionUpdate() {
        if ( checkVersion() > 0 ) {
            resIOResult = 0;
            downloadCfg();
        } else {
            loadLocalRes();
            ioEnd();
        }
    }
    /**
     * Both strings are parsed as integers. Example: server "4" with no local file gives 4 - (-1) =
     * 5 > 0, so a first run always downloads when the server version is zero or more.
     */
    private int checkVersion() {
        localVersion = getLocalVersion();
        return Integer.valueOf(newVersion) - Integer.valueOf(localVersion);
    }
    public  void getSwitch() {
        new DownloadThread(SWITCH_GET, kHttpConn, switchUrl, mHandler).start();
    }
    public  String localVersion ;
    /**
     * Returns "-1" when version.txt does not exist or cannot be read.
     */
    private String getLocalVersion(){
        byte[] localVersionB = readDataFromFile(activity.getDir(wdir,Context.MODE_PRIVATE).getPath()+File.separator, FN_VER) ;
        return localVersionB != null ? new String(localVersionB) : "-1";
    }
    /**
     * Restores the fields from the cached cfg.json and images; if the config is missing or
     * unparsable, imgUrls stays null and no image is loaded.
     */
    public void loadLocalRes(){
        String savedCfgPath = activity.getDir(wdir,Context.MODE_PRIVATE).getPath()+File.separator;
        File savedCfgF = new File(savedCfgPath+FN_CFG);
        if ( savedCfgF.exists() ) parseCfg(savedCfgF);
        if ( imgUrls == null ) return;
        // Cached files are named by the last path segment of their URL, as in downloadRes2WDir.
        // For example, ".../a/b.png" becomes "b.png", so two URLs ending in the same name share
        // one file.
        int k = builtInImgUrl.lastIndexOf("/");
        String builtInImgFn = builtInImgUrl.substring(k+1);
        File builtInImgF = new File(savedCfgPath+builtInImgFn);
        if ( builtInImgF.exists() ) builtInImg = loadImgFromFile(builtInImgF); else Log.v(null, "builtInImg load local failed");
        for ( int i = 0; i < imgUrls.length; ++i ) {
            int k2 = imgUrls[i].lastIndexOf("/");
            String imgFn = imgUrls[i].substring(k2+1);
            File imgF = new File(savedCfgPath+imgFn);
            if ( imgF.exists() ) imgs[i] = loadImgFromFile(imgF); else Log.v(null, "imgUrls load local failed");
        }
    }
    /**
     * Does a blocking GET and returns the whole body, or null on a non-200 status or any
     * exception.
     */
    private static byte[]  httpConn(String ul){
        return httpConn(ul, "GET");
    } 
    private static byte[]  httpConn(String ul, String t) {
        byte[] data = null; 
        HttpURLConnection conn = null;
        try {
            URL u = new java.net.URL(ul);
            conn =  (HttpURLConnection)u.openConnection();
            conn.setConnectTimeout(conTimeout);
            conn.setRequestMethod(t);
            int rsc = conn.getResponseCode();
            // Any status other than 200, including redirects, gives a null result.
            if ( rsc == HttpURLConnection.HTTP_OK ) {
                InputStream in =  conn.getInputStream();                
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The body is copied in 512-byte chunks into memory, so the whole response is held
                // as one array.
                byte[] buf = new byte[512];
                int count;
                while ( (count = in.read(buf)) != -1 ) {
                    out.write(buf, 0 , count);
                }
                in.close(); out.close();
                data = out.toByteArray();
            } else  Log.v(null, "url connection error");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if ( conn != null ) conn.disconnect();
        }
        return data;
     }
    /**
     * Saves the body under the URL's last path segment in the wui directory, replacing any
     * existing file of that name.
     */
    private File downloadRes2WDir(String ul){
        String fn = ul.substring(ul.lastIndexOf("/")+1);
        byte[] data = httpConn(ul);
        File f = data != null ? writeData2File(activity.getDir(wdir,Context.MODE_PRIVATE).getPath()+File.separator, fn, data):  null;
        // Returns null if the request failed or the file was not created, which DownloadThread
        // treats as a failure.
        return f != null && f.exists() ? f : null;
    }
    
    private void downloadCfg()	{
        new DownloadThread(CFG_GET, kDownloadRes2Wdir, cfgUrl, mHandler).start();
    }
    /**
     * Every listed key is required. A missing key or malformed JSON lands in the catch, which
     * nulls the URL arrays, while fields read before the error keep their new values.
     */
    private void parseCfg(File cfgJsonFile){
         try {
             FileInputStream in = new FileInputStream(cfgJsonFile);
             byte[] cfgData = new byte[in.available()];
             in.read(cfgData); in.close();
             String jsonStr = new String(cfgData);
             JSONObject obj = new JSONObject(jsonStr);
             type = obj.getInt("type");
             devW = obj.getInt("developScreenWidth");
             devH = obj.getInt("developScreenHeight");
             move = obj.getBoolean("floatMove");
             defX = obj.getDouble("defX");  defY = obj.getDouble("defY");
             bulitInH5Url = obj.getString("builtInUrl");
             builtInImgUrl = obj.getString("builtInImgUrl");
             JSONArray h5Urls_ = obj.getJSONArray("urls");
	            h5Urls = new String[h5Urls_.length()];
	            for ( int i = 0 ;  i < h5Urls.length; ++i ) {
	                h5Urls[i] = h5Urls_.getString(i);
	            }
	        JSONArray imgUrls_ = obj.getJSONArray("imgs");
	        imgUrls = new String[imgUrls_.length()];        
	        for ( int i = 0 ;  i < imgUrls.length; ++i ) {
	                imgUrls[i] = imgUrls_.getString(i);
	         }
	        // Fresh slots, all null, so each image must report back again before completion.
	        imgs = new Bitmap[imgUrls_.length()];
         } catch (Exception e) {
             e.printStackTrace();
             h5Urls = null; imgUrls = null;
         }
    }
    /**
     * Runs on the UI thread after cfg.json is saved; it starts the one image thread, or ends the
     * flow if the config could not be parsed.
     */
    private void downloadRes(File cfgJsonFile) {
    	parseCfg(cfgJsonFile);
    	if ( imgUrls == null ) { Toast.makeText(activity, "配置文件获取失败", Toast.LENGTH_SHORT).show(); ioEnd(); return; }
    	// The built-in image goes first, then the config images in order. For example, two imgUrls
    	// give three URLs, with index 0 as the built-in image.
    	String[] urls = new String[1 + imgUrls.length];
    	urls[0] = builtInImgUrl;
    	for ( int i = 1; i < urls.length; ++i ) {
    		urls[i] = imgUrls[i-1];
    	}
    	new DownloadThread(RES_GET, kDownloadRes2Wdir, urls, mHandler).start();
    }
    /**
     * Returns null if the file cannot be opened or decoded.
     */
    private Bitmap loadImgFromFile(File f) {
        Bitmap bm = null;
        try {
            FileInputStream fis = new FileInputStream(f);
            bm = BitmapFactory.decodeStream(fis); fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }
    /* recursively walks a json value */
    private static void parseJson(Object o) {
        try {            
            if ( o instanceof JSONObject ) {
                JSONObject json = (JSONObject)o; 
                @SuppressWarnings("unchecked")
                Iterator<String> keys = json.keys();                
                while ( keys.hasNext()  ) {
                    String k = keys.next();
                    Object v = json.get(k);
                    parseJson(v);
                }
            } else if ( o instanceof JSONArray  ) {
                JSONArray arr = (JSONArray)o;
                for ( int i = 0 ; i < arr.length(); ++i ) {
                    Object v = arr.get(i);
                    parseJson(v);
                }
            }else if ( o instanceof String  || o instanceof Integer || o instanceof Float || o instanceof Double ) {
            } else if ( o instanceof Boolean ) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static void parseJson(String jsonData) {
        try {
            JSONObject json  = new JSONObject(jsonData);                        
            parseJson(json);
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }
    /**
     * Relies on DownloadThread sending results in URL order: the first RES_GET message is the
     * built-in image. Until builtInImg is set, any other URL is ignored.
     */
    private void loadNetImage(Object contentObj) {
    	HashMap<String, Object> map = (HashMap<String, Object>)contentObj;
    	Object[] keys = map.keySet().toArray();
    	String  imgUrl = ( String  )keys[0];              
    	File  imgF = (File )map.values().toArray()[0];
    	
    	if ( builtInImg == null ) {
    		if ( imgUrl.equals(builtInImgUrl) ) {
    			if ( imgF == null  ) {
    				builtInImg = defImg;
    			} else {
    				builtInImg = loadImgFromFile(imgF);
    			}     		
    		} 
    	}  else {
    		for (int i = 0; i < imgUrls.length; ++i  ) {
	    		// For duplicate URLs in imgUrls, each message fills the next still-empty matching
	    		// slot, so every duplicate gets its own report.
	    		if ( imgs[i] == null  && imgUrls[i].equals(imgUrl) ) {
	    			if ( imgF == null  ) { 
	    				imgs[i] = defImg;   				
	    			} else {
	    				imgs[i] = loadImgFromFile(imgF);
	    			}
	    			break;
	    		}
	    	}
    	}
    }
    /**
     * Reads the whole file, returning null when it is missing or cannot be read.
     */
    private static byte[] readDataFromFile(String fdir, String fn) {
        byte[] data = null;
        try {
            File f =  new File( fdir + fn);
            if ( f.exists() ) {
                FileInputStream in = new FileInputStream(f);
                data = new byte[in.available()];
                in.read(data); in.close();
            } else {
                Log.e(null, fn+" not exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    /* writes data to fdir + fn, creating the directories and the file as needed; returns the file */
    private static File writeData2File(String fdir, String fn, byte[] data){     
        File fh = null;
        OutputStream out = null; 
        try {
            creatDir(fdir); 
            fh=creatFile(fdir + fn);
            out = new FileOutputStream(fh);            
            out.write(data);
            out.flush();
            } catch (Exception e ){
                e.printStackTrace();
            }finally{
                try { out.close(); } catch (Exception e) { e.printStackTrace(); }
            }
        return fh;
    }      
    /* create dir if not exist */private static void creatDir(String absFDir){
        // fdir must end with "/": each pass creates the next prefix up to a slash. Example:
        // "/a/b/" creates "/a", then "/a/b", then p reaches the length and the loop stops.
        int p = 1;
        while (p > 0 && p < absFDir.length() ){            
        	String curDir = absFDir.substring(0, absFDir.indexOf("/", p)) ;
            p = absFDir.indexOf("/", p) + 1;
            if(!isFileExist(curDir)) new File(curDir).mkdir(); 
        }        
    }
    /**
     * Returns null on an exception; an existing file is kept, and FileOutputStream then overwrites
     * it.
     */
    private static File creatFile(String aAbsFile)  {
        File f = null;
        try {
            f = new File(aAbsFile);
            f.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return f;
    }     
    private static boolean isFileExist(String absFile){
         File f=new File(absFile);       
        return f.exists();
    }
    
    public void update(){}
}
