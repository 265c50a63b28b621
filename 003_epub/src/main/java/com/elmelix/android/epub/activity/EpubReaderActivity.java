/*
 * Hosts the reading screen: it opens the book file named in the intent, starts threads that
 * compute pages and fetch notes, bookmarks and progress, and shows pages in a ViewPager backed by
 * only three EpubView objects reused by page number modulo 3. The static activity field,
 * ReaderDocument's static CURPAGE and the public curView are the state other screens and threads
 * use to reach the reader. Background work returns to the UI thread through handler, where message
 * 0 builds the pager and message 1 opens the page-jump dialog. A tap toggles the top and bottom
 * bars and locks paging while they show, and a font change reruns typesetting on a thread and then
 * reloads the three views.
 */
package com.elmelix.android.epub.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelix.android.epub.R;
import com.elmelix.android.epub.async.ComputationalPages;
import com.elmelix.android.epub.async.RequestBookMarkThread;
import com.elmelix.android.epub.async.RequestNoteThread;
import com.elmelix.android.epub.async.RequestProgressThread;
import com.elmelix.android.epub.async.UploadProgressThread;
import com.elmelix.android.epub.bean.Book;
import com.elmelix.android.epub.reader.EpubKernel;
import com.elmelix.android.epub.reader.TextTypography;
import com.elmelix.android.epub.utils.DebugLog;
import com.elmelix.android.epub.utils.FileUtil;
import com.elmelix.android.epub.utils.ProgressDialog;
import com.elmelix.android.epub.utils.ReaderDocument;
import com.elmelix.android.epub.utils.SwitchPageDialog;
import com.elmelix.android.epub.view.ContainerViewPager;
import com.elmelix.android.epub.view.EpubView;
import com.elmelix.android.epub.view.ShowFloating;
import com.elmelix.android.epub.view.ShowFloatingHighlights;
import com.elmelix.android.epub.view.ShowNavigationTop;

/**
 * Listens to its own pager so each page selection can preload the neighbour page into the view
 * that will be swiped in next.
 */
public class EpubReaderActivity extends Activity implements	ViewPager.OnPageChangeListener {
    public boolean isTopAndBottomShow = true;
    /**
     * Set first in onCreate so threads and other activities reach the reader through it; a later
     * instance replaces it.
     */
    public static EpubReaderActivity activity;// 当前activity实例，供其他类和线程使用
    public Book myBook;//书籍对象
    public EpubKernel epubKernel;//内核对象
    public EpubView curView;//当前显示的View对象，添加高亮后刷新时用到
    /**
     * The previously selected position; comparing it with the new one tells whether the reader
     * moved forward or back.
     */
    private int lastPosition = 0;//设置滑动的方向
    /**
     * Three views cover the previous, current and next page; page p always uses slot p % 3.
     */
    private EpubView[] epubViews;//用ViewPagerAdapter实现3个EpubView切换
    public ContainerViewPager viewPager; //自定义的viewPager
    public Handler handler;
    private TextTypography tt;
    private ProgressDialog progressDialog;
    private LinearLayout navigateTop,navigateBottom;
    private SeekBar slider;//Seekbar
    private TextView pageText;
    private String fileURL;//文件的路径
    private String fileParsingURL;//文件解压缩后的路径
    private Thread changeFontThread;//切换字号的线程
    private Handler changeFontHandler;//切换字号的Handleer

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;
        fileURL = getIntent().getStringExtra("fileURL");
        // When the file is missing, nothing is created and the activity finishes with a message.
        if(FileUtil.fileIsExists(fileURL)){
        myBook=new Book();//初始换书籍
        epubKernel = new EpubKernel();
        fileParsingURL = Environment.getExternalStorageDirectory().getPath()
                + "/" + "FileReader" + "/" + fileURL.substring(fileURL.lastIndexOf("/")+1, fileURL.lastIndexOf("."));
        myBook.setBookid(getIntent().getStringExtra("bookid"));
        // Credentials and the work path go into static ReaderDocument fields so other classes can
        // read them without a reference to this activity.
        ReaderDocument.USERID = getIntent().getStringExtra("userid");
        ReaderDocument.AUTHTOKEN = getIntent().getStringExtra("authtoken");
        ReaderDocument.FILEWORKPATH = fileParsingURL;
        progressDialog = ProgressDialog.createDialog(activity);
        progressDialog.setMessage("正在加载中...");
        progressDialog.show();
        /**
         * 初始化后加载UI
         */
        handler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    // Builds the pager on the UI thread; the progress request starts only after
                    // the pager and its views exist.
                    if (msg.what == 0) {
                        initUiView();
                        progressDialog.dismiss();//关闭加载圆圈
                        new RequestProgressThread(myBook.getBookid()).start();//加载进度数据
                    } else if (msg.what == 1) {
                        showSwitchPageDialog();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DebugLog.i("数据加载异常", ex.getMessage() + "");
                }
            }
        };
        // The threads report to handler, so it exists before they start.
        new ComputationalPages(epubKernel,myBook,fileURL,fileParsingURL).start();//初始化书籍信息
        new RequestNoteThread(myBook.getBookid()).start();//加载笔记数据
        new RequestBookMarkThread(myBook.getBookid()).start();//加载书签数据
        // The layout is set after the threads start; init then looks up the slider and page label
        // that bottomClick and changeFont use.
        setContentView(R.layout.epub_reader);
        init();
        // An unstarted first thread, so changeFont always has a previous thread to interrupt.
        changeFontThread = new Thread(changeFont);
        }else{
            Toast.makeText(this, "书籍不存在，请选择正确书籍！", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * 跳转显示弹出层
     */
    public static void showSwitchPageDialog() {
        final SwitchPageDialog spd = SwitchPageDialog.createDialog(activity);
        spd.show();
    }

    /**
     * 给底部导航SeekBar和PageText赋值
     */
    private void init(){
        slider = (SeekBar) activity.findViewById(R.id.epub_navigation_bottom_slider);
        pageText = (TextView) activity.findViewById(R.id.epub_navigation_bottom_text);
        ContainerViewPager.isCanScroll = true;
    }

    /**
     * 初始化UI和布局文件
     */
    private void initUiView(){
        viewPager = (ContainerViewPager) findViewById(R.id.epub_viewPager);
        epubViews = new EpubView[3];
            for(int i=0;i<epubViews.length;i++){
                EpubView epubView = new EpubView(this);
                epubViews[i]=epubView;
            }
        MyAdapter adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        setChildViewValue();
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * 按键事件：back键上传进度后退出进程，其他按键按默认处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press uploads the progress, waits for the upload, then ends the process.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            DebugLog.i("按钮点击", "返回按钮");
            // join blocks the UI thread until the upload finishes, so System.exit cannot cut it
            // short.
            Thread upload = new UploadProgressThread(myBook,epubKernel);
            upload.start();
            try {
                upload.join();
            } catch (InterruptedException e) {
                DebugLog.i("上传进度", "" + e.getMessage());
            }
            // The process ends here, so the super call below runs only for other keys or repeated
            // back events.
            System.exit(0);//关闭进程
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * viewPager监听事件
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        DebugLog.e("ViewPager监听", "onPageScrollStateChanged :"+ state);
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override
    public void onPageSelected(int position) {
        // position is the absolute page number, while the view is its slot, that number mod 3.
        ReaderDocument.CURPAGE = position;//设置当前显示的页数
        curView = epubViews[position%epubViews.length];//设置当前的页面view
        // Moving forward preloads position+1 into the slot that held position-2; e.g. from 4 to 5,
        // page 6 goes into slot 0, which held page 3.
        if(position > lastPosition){
        	Log.i("测试", "向左滑动");
            setViewContent((position+1)%epubViews.length,position+1);
        }else{
        	Log.i("测试", "向右滑动");
        	// Moving back preloads position-1, except at page 0, which has no previous page.
        	if(position>0){
        		setViewContent((position-1)%epubViews.length,position-1);
        	}
        }
        lastPosition = position;
    }

    /**
     * 给pager内的child设置数据
     */
    public void setChildViewValue(){
        // Jumps the pager, then loads the previous, current and next pages into their slots,
        // skipping any neighbour outside the book.
        viewPager.setCurrentItem(ReaderDocument.CURPAGE);
        /**
         * 圆圈层
         *              1 2 3
         *            3       1
         *              2 3 1
         * 初始化时 3 1 2 的顺序 currentPage 为 1
         */
        if(ReaderDocument.CURPAGE > 0){
            // With CURPAGE 4, page 3 goes to slot 0, page 4 to slot 1 and page 5 to slot 2.
            EpubView previousView = epubViews[(ReaderDocument.CURPAGE-1)%epubViews.length];//获取当前显示内容的向前一页的视图，加载其对应的数据
            previousView.setModel(
                    epubKernel.getHtmlUrlByIndex(ReaderDocument.CURPAGE-1),
                    ReaderDocument.CURPAGE-1
            );
        }
        // The page shown is the one that the top bar and the selection menus act on.
        curView = epubViews[ReaderDocument.CURPAGE%epubViews.length];//通过页数取模取出要显示内容的视图
        curView.setModel(
                epubKernel.getHtmlUrlByIndex(ReaderDocument.CURPAGE),
                ReaderDocument.CURPAGE
        );
        // Pages run from 0 to getPages()-1, so the next page is loaded only while it exists.
        if((ReaderDocument.CURPAGE+1) < myBook.getPages()){
            EpubView nextView = epubViews[(ReaderDocument.CURPAGE+1)%epubViews.length];//获取当前显示内容的向后一页的视图，加载其对应的数据
            nextView.setModel(
                    epubKernel.getHtmlUrlByIndex(ReaderDocument.CURPAGE+1),
                    ReaderDocument.CURPAGE+1
            );
        }
        // Because getItemPosition returns POSITION_NONE, this makes the pager instantiate its
        // items again with the new models.
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * 给ViewPager内的View初始化数据
     */
    private void setViewContent(int selectItems,int page){
    	// selectItems is a slot index from 0 to 2, and page is the absolute page loaded into that
    	// slot.
    	EpubView eView = epubViews[selectItems];
    	eView.setModel(epubKernel.getHtmlUrlByIndex(page),page);
    }

    /**
     * 单击事件
     */
    public void onSingleUp(){
        navigateTop = (LinearLayout) findViewById(R.id.epub_navigate_top);
        navigateBottom = (LinearLayout) findViewById(R.id.epub_navigate_bottom);
        // isTopAndBottomShow is true while the bars are hidden, meaning the next tap shows them.
        if(isTopAndBottomShow){
            navigateTop.setVisibility(View.VISIBLE);
            navigateBottom.setVisibility(View.VISIBLE);
            pageText.setText(ReaderDocument.CURPAGE+"");
            isTopAndBottomShow=false;
            ContainerViewPager.isCanScroll = false;//禁止viewpager滑动
        }else{
            navigateTop.setVisibility(View.GONE);
            navigateBottom.setVisibility(View.GONE);
            isTopAndBottomShow=true;
            ContainerViewPager.isCanScroll = true;//允许viewpager滑动
            // Hiding the bars also closes ShowNavigationTop's pop-up menus unless its state flag
            // is true.
            if(!ShowNavigationTop.state){
                ShowNavigationTop.closeMoreMenu();//关闭所有弹出层
            }
        }
        // The bar handlers are rebuilt on every tap, so they see the current page and book.
        topClick();
        bottomClick();
    }

    /**
     * 顶部导航按钮功能实现
     */
    private void topClick(){
        ShowNavigationTop navigationTop = new ShowNavigationTop(myBook);
        navigationTop.runNavigation();
    }

    /**
     * 底部导航按钮功能实现
     */
    private void bottomClick(){
        // The slider runs from 0 to pages-1, so its progress is a page number directly.
        slider.setMax(myBook.getPages() - 1);
        slider.setProgress(ReaderDocument.CURPAGE);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The page changes only when the drag ends; while dragging, only the label
                // follows.
                ReaderDocument.CURPAGE = seekBar.getProgress();
                setChildViewValue();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    pageText.setText(progress+"");
                }
            }
        });
    }

    /**
     * 全局弹出层
     */
    public void showFloating(){
        ShowFloating sf = new ShowFloating(viewPager,this,curView);
        sf.open();
    }
    /**
     * 高亮弹出层
     */
    public void showFloatingHighlights(){
        ShowFloatingHighlights sf = new ShowFloatingHighlights(viewPager,this,curView);
        sf.open();
    }

    /**
     * 修改字体大小
     */
    public void changeFont(){
    	// Paging stays as it was here; the font handler re-enables it and restores the page label
    	// after typesetting.
    	pageText.setText("正在切换字体,请稍后...");
        try {
            //修改字体后重新布局文件
            changeFontHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        String text = String.valueOf(msg.obj);
                        DebugLog.i("文本绘制", "＝＝" + text);
                        setChildViewValue();
                        ContainerViewPager.isCanScroll = true;
                        pageText.setText(ReaderDocument.CURPAGE + "");
                    }
                }
            };
            // The thread reports to changeFontHandler, so it exists before the thread starts.
        	changeFontThread.interrupt();
        	changeFontThread = new Thread(changeFont);
        	changeFontThread.start();
        }catch(Exception ex){
            ex.printStackTrace();
            DebugLog.i("数据请求异常", ex.getMessage() + "");
        }
    }
    /**
     * 切换字号
     */
    private Runnable changeFont = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(0);
                tt = new TextTypography(activity, myBook);
                tt.getPagesTypography();
                // The message comes from handler's pool, but sendMessage on changeFontHandler
                // retargets it, so it arrives there with what 0 and the text as obj.
                changeFontHandler.sendMessage(handler.obtainMessage(0, "字号切换结束"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * ViewPager打开关闭事件
     */
    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Pager length is the book's total page count, although only three views exist.
            return myBook.getPages();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // addView throws when the slot's view already has a parent; the catch lets the
                // same view be returned anyway.
                container.addView(epubViews[position%epubViews.length], 0);
            } catch (Exception e) {
                Log.i("异常", e.getMessage() + "");
            }
            return epubViews[position%epubViews.length];
        }
        @Override
        public int getItemPosition(Object object) {
            // Every item counts as changed, so notifyDataSetChanged makes the pager ask for all of
            // them again.
            return POSITION_NONE;
        }
    }
}
