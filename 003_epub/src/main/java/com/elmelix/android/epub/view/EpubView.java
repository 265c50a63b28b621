/*
 * Renders one page of an EPUB chapter into three screen-sized offscreen bitmaps (selection,
 * highlights, text) and composites them in onDraw, with note, audio, video and image icons laid
 * over them as child views. setModel clears the bitmaps, makes a new handler and starts a worker
 * thread that runs drawPage. drawPage parses the chapter XHTML through DrawText onto wordCanvas,
 * filling textWordList, then draws the header, footer and note underlines. The worker then sends
 * message 0 so the UI thread attaches childViews and their click listeners. Touch handling finds
 * the word nearest a point to drive long-press selection and note taps, and notes and bookmarks
 * live in the activity's shared book lists, which background threads keep in step with the server.
 */
package com.elmelix.android.epub.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elmelix.android.epub.R;
import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.activity.OpenVideoActivity;
import com.elmelix.android.epub.async.DeleteBookMarkThread;
import com.elmelix.android.epub.async.DeleteNoteThread;
import com.elmelix.android.epub.async.UploadBookMarkThread;
import com.elmelix.android.epub.async.UploadNoteThread;
import com.elmelix.android.epub.bean.BookMark;
import com.elmelix.android.epub.bean.Directory;
import com.elmelix.android.epub.bean.Note;
import com.elmelix.android.epub.bean.TextWord;
import com.elmelix.android.epub.reader.UIHelper;
import com.elmelix.android.epub.utils.DebugLog;
import com.elmelix.android.epub.utils.ReaderDocument;
import com.elmelix.android.epub.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 描述：自定义绘制page
 */
public class EpubView extends RelativeLayout {
	/** 记录当前条目*/  
	public Directory myDirectory ;
	/** 记录当前页码*/  
	public int myPage ; 
	/** 记录绘制时的完整文本*/  
	public List<TextWord> textWordList;
	/** 记录当前笔记*/  
	public Note curNote;
	/** 记录当前书签*/  
	private BookMark curBookMark;
	/** 记录childview（笔记、音频、视频、图片），用来添加点击事件*/ 
	public List<ImageView> childViews;
	/** 自定义画布*/  
	public Canvas myCanvas;
	/** 风格画笔*/  
	private Paint myPaint;
	/** Page文本画布*/  
	private Canvas wordCanvas;
	/** Highlights画布*/  
	private Canvas lineCanvas;
	/** Select画布*/  
	private Canvas selectCanvas;
	/** 文本画布*/  
	private Bitmap wordBitmap;
	/** Highlights画布*/  
	private Bitmap lineBitmap;
	/** Select画布*/  
	private Bitmap selectBitmap;
	/** Highlight画笔*/ 
	public Paint linePaint;
	/** Select画笔*/ 
	public Paint selectPaint;
	/** Highlight图层*/ 
	private Path linePath;
	/** Select图层*/ 
	private Path selectPath;
	/** 记录TextWord*/ 
	private List<TextWord> textWords;
	/** 记录Select内容*/ 
	public String copy;
	/** 记录page最大宽度*/ 
	private int drawWidth;
	/**
	 * Index in textWordList of the word nearest the drag anchor. It is computed once per selection
	 * while isStartIndex is true, and clearDrawLine sets isStartIndex back to true.
	 */
	private int startIndex = 0;
	private boolean isStartIndex = true;
	
	/**
	 * A single runnable is reused: down and move events repost it, and every event removes any
	 * pending post first.
	 */
	private LongPressRunnable longPressRunnable;
	/**
	 * Toggle shared by all audio icons: true means the next tap starts playback, false means it
	 * stops.
	 */
	private boolean isPlayAudio = true;
	/**
	 * Set by LongPressRunnable after the delay, and cleared only by clearDrawLine. While set,
	 * moves extend the selection and lifting the finger opens the floating menu.
	 */
	public boolean mIsLongPressed = false;
    
	/**
	 * Recreated on each setModel call with the no-argument constructor, so it runs on the looper
	 * of the thread that called setModel.
	 */
	private Handler handler;
	/**
	 * Created in the constructors but started only from setModel.
	 */
	private Thread loaddataThread;
	private Animation operatingAnim;  //音频动画效果
	private PopupWindow popupWindow; 
	private MediaPlayer player;
	/**
	 * Position of the last ACTION_DOWN. It is the selection anchor, the origin for the tap
	 * tolerance, and the point used for nearest-word lookups in noteOnSingleUp and
	 * clearHighlights.
	 */
	private float lastX;
	private float lastY;
	
	/**
	 * Both constructors allocate the bitmaps in initData before anything can draw.
	 */
	public EpubView(Context context) {
		super(context);
		initData();
		loaddataThread = new Thread(loaddata);
	}
	public EpubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
		loaddataThread = new Thread(loaddata);
	}
	
	/*
	 * 加载PageModel
	 */
	public void setModel(Directory directory,int myPage) {
		// With a null directory only these two fields change, and the view keeps its previous
		// content.
		this.myDirectory = directory;
		this.myPage = myPage;
		if(this.myDirectory != null){
			removeAllViews();
			setBackgroundColor(Color.TRANSPARENT);//默认透明色
			// Replaced before the worker starts, so the worker's icon buttons go into a fresh
			// list.
			childViews = new ArrayList<ImageView>();
			selectCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清空画布
			lineCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清空画布
			wordCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清空画布
			try{
			    handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Only message 0, sent once the worker has drawn the page, is handled. The
						// views are removed first because addNotesView may already have added some
						// on the UI thread.
						if (msg.what == 0) {
							String text = String.valueOf(msg.obj);
							removeAllViews();//清空childview，避免重复添加
							DebugLog.i("文本绘制","＝＝"+text);
							for(int i =0;i<childViews.size();i++){
								addView(childViews.get(i));
							}					
							invalidate();
							 // Clicks are wired only once the children are attached, after loading
							 // ends.
							 listener();
						}
					}
				};
				// The thread reports to handler, so it exists before the thread starts.
				loaddataThread.interrupt();//中断子线程
				loaddataThread = new Thread(loaddata);
				loaddataThread.start();
			}catch (Exception e){
				DebugLog.i("数据请求异常", ""+e.getMessage());
			}
		
		}
	}
	
	/*
	 * 加载数据子线程
	 */
	private Runnable loaddata = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(0);
				
				// Draws into the offscreen bitmaps off the UI thread, and fills textWordList and
				// childViews as it goes.
				drawPage();
				// When drawPage throws, this send is skipped and the page stays as cleared,
				// without child views.
				handler.sendMessage(handler.obtainMessage(0, "文本绘制结束"));
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}};
		
	/** 
	* 重写onDraw()方法 ,每次刷新view会自动调用onDraw,将画布绘制在view上
	*/	
	@Override      
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);  
		// Keeps a reference to the last framework canvas.
		myCanvas = canvas;
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// Layer order: background colour, then selection, then highlights, then text, so the text
		// stays readable over the selection fill.
		canvas.drawColor(ReaderDocument.CANVASCOLOR);
		canvas.drawBitmap(selectBitmap, 0, 0, new Paint());
		canvas.drawBitmap(lineBitmap, 0, 0, new Paint());
		canvas.drawBitmap(wordBitmap, 0, 0, new Paint());
	}
	
	private void initData(){
		removeAllViews();
		setBackgroundColor(Color.TRANSPARENT);//默认透明色
		
		myPaint = new Paint();
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		//select
		selectBitmap = Bitmap.createBitmap(UIHelper.getScreenWidth(getContext()), UIHelper.getScreenHeight(getContext()), Bitmap.Config.ARGB_8888);
		selectCanvas = new Canvas();
		selectCanvas.setBitmap(selectBitmap);
		selectPath = new Path();
		// 设置画笔
		selectPaint = new Paint(Paint.DITHER_FLAG);
		selectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		selectPaint.setAntiAlias(true); // 抗锯齿
		selectPaint.setDither(true);//防抖
		//line
		lineBitmap = Bitmap.createBitmap(UIHelper.getScreenWidth(getContext()), UIHelper.getScreenHeight(getContext()), Bitmap.Config.ARGB_8888);
		lineCanvas = new Canvas();
		lineCanvas.setBitmap(lineBitmap);
		linePath = new Path();
		// 设置画笔
		linePaint = new Paint(Paint.DITHER_FLAG);
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setAntiAlias(true); // 抗锯齿
		linePaint.setDither(true);//防抖
		// Thickness of the underline drawn under highlighted words.
		linePaint.setStrokeWidth(4);
		linePaint.setColor(Color.rgb(153, 0, 204));
		//text
		wordBitmap = Bitmap.createBitmap(UIHelper.getScreenWidth(getContext()), UIHelper.getScreenHeight(getContext()), Bitmap.Config.ARGB_8888);
		wordCanvas = new Canvas(wordBitmap);
		wordCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
		Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));//画布抗锯齿
		longPressRunnable = new LongPressRunnable();
		player = new MediaPlayer();
		// A ViewGroup skips onDraw by default.
		setWillNotDraw(false); //onDraw才能被调用绘制
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Because every event cancels the pending check and down and move post it again, the long
		// press fires only after the finger rests 500 ms with no further event.
		removeCallbacks(longPressRunnable);//撤销长按事件
		
		if(ev.getAction() == android.view.MotionEvent.ACTION_DOWN ){
			lastX = ev.getX();
			lastY = ev.getY();
			//注：长按事件不能重复调用，只能调用一次
			if(!mIsLongPressed){
				postCheckForLongTouch(ev.getX(), ev.getY());
			}
		}else if(ev.getAction() == android.view.MotionEvent.ACTION_MOVE){
			if(!mIsLongPressed){
				postCheckForLongTouch(ev.getX(), ev.getY());
			}
			if(mIsLongPressed){
				// Once in selection mode, each move redraws the range from the down point to the
				// current finger position.
				drawRectangle(lastX, lastY, ev.getX(), ev.getY());
			}
		}else if(ev.getAction() == android.view.MotionEvent.ACTION_UP){
		
			if(!mIsLongPressed){
					// A tap is a release within 20 px of the down point on both axes, and longer
					// drags without a long press do nothing here.
					if(Math.abs(lastX - ev.getX())<20 && Math.abs(lastY-ev.getY())<20){
						if(noteOnSingleUp()){
							DebugLog.i("highlights点击", "书摘点击");
							EpubReaderActivity.activity.showFloatingHighlights();
						}else{
							EpubReaderActivity.activity.onSingleUp();
						}
					}
			}else{
				EpubReaderActivity.activity.showFloating();
			}
		}
		// Consuming every event keeps the move and up events coming to this view.
		return true;
		
	}
	
	/**
	 * Takes the word nearest the down point by straight-line distance, then the note in this
	 * chapter whose inclusive span numbers..numbers+ranges holds that word's charNum. If several
	 * match, the last one in the list wins. Example: numbers "120" and ranges "5" cover charNum
	 * 120 to 125. copy receives that note's text on this page.
	 */
	private boolean noteOnSingleUp(){
		boolean isSingle = false;
		copy = "";
		// Only a note under this tap is the current note.
		curNote = null;
		int downIndex = 0;
		// Starts from word 0, so textWordList must not be empty. The strict > keeps the earliest
		// of equally near words.
		double start = Math.sqrt((textWordList.get(0).getTextX() - lastX) * (textWordList.get(0).getTextX() - lastX) + (textWordList.get(0).getTextY() - lastY) * (textWordList.get(0).getTextY() - lastY));
		for (int i = 0; i < textWordList.size(); i++) {
			double temp = Math.sqrt((textWordList.get(i).getTextX() - lastX) * (textWordList.get(i).getTextX() - lastX) + (textWordList.get(i).getTextY() - lastY) * (textWordList.get(i).getTextY() - lastY));
			if(start > temp){
				start = temp;
				downIndex = i;
			}
		}
		for (int i = 0; i < EpubReaderActivity.activity.myBook.getNotelist().size(); i++) {
			if(EpubReaderActivity.activity.myBook.getNotelist().get(i).getCatname().equals(myDirectory.getDirectoryName())){
					if(textWordList.get(downIndex).getCharNum() >= Integer.parseInt(EpubReaderActivity.activity.myBook.getNotelist().get(i).getNumbers()) 
							&&textWordList.get(downIndex).getCharNum() <= Integer.parseInt(EpubReaderActivity.activity.myBook.getNotelist().get(i).getNumbers())+Integer.parseInt(EpubReaderActivity.activity.myBook.getNotelist().get(i).getRanges())){
						curNote = EpubReaderActivity.activity.myBook.getNotelist().get(i);
						isSingle = true;
					}
				}
		}
		
		if(curNote != null){
			for (int i = 0; i < textWordList.size(); i++) {
				// Only words shown on this page are gathered, so a note that runs onto another
				// page yields only the part shown here.
				if(textWordList.get(i).getCharNum() >= Integer.parseInt(curNote.getNumbers()) &&textWordList.get(i).getCharNum() <= Integer.parseInt(curNote.getNumbers())+Integer.parseInt(curNote.getRanges())){
					copy += textWordList.get(i).getText();
				}
			}
		}
		return isSingle;
	}
	
	/**
	 * Given the char number stored in a note icon's tag, picks the last word from index 1 on with
	 * that charNum inside drawWidth. It then takes the word nearest it, which is that word unless
	 * an earlier one sits at the same spot, and shows the first note covering it in ShowNotes
	 * anchored at the icon.
	 */
	private void notesOnSingleUp( int lineCharIndex,  ImageView view){
		TextWord tw = null;
		for (int i = 1; i < textWordList.size(); i++) {
			if(textWordList.get(i).getCharNum() == lineCharIndex && textWordList.get(i).getTextX()<drawWidth){
				tw = textWordList.get(i);
			}
		}
		int downIndex = 0;
		
		double start = Math.sqrt((textWordList.get(0).getTextX() - tw.getTextX()) * (textWordList.get(0).getTextX() - tw.getTextX()) + (textWordList.get(0).getTextY() - tw.getTextY()) * (textWordList.get(0).getTextY() - tw.getTextY()));
		for (int i = 0; i < textWordList.size(); i++) {
			double temp = Math.sqrt((textWordList.get(i).getTextX() - tw.getTextX()) * (textWordList.get(i).getTextX() - tw.getTextX()) + (textWordList.get(i).getTextY() - tw.getTextY()) * (textWordList.get(i).getTextY() - tw.getTextY()));
			if(start > temp){
				start = temp;
				downIndex = i;
			}
		}
		// Stays null when no note covers the word, and is passed to ShowNotes as it is.
		Note note = null;
		for (int i = 0; i < EpubReaderActivity.activity.myBook.getNotelist().size(); i++) {
				if(EpubReaderActivity.activity.myBook.getNotelist().get(i).getCatname().equals(myDirectory.getDirectoryName())
						&& textWordList.get(downIndex).getCharNum() >= Integer.parseInt(EpubReaderActivity.activity.myBook.getNotelist().get(i).getNumbers()) 
						&&textWordList.get(downIndex).getCharNum() <= Integer.parseInt(EpubReaderActivity.activity.myBook.getNotelist().get(i).getNumbers())+Integer.parseInt(EpubReaderActivity.activity.myBook.getNotelist().get(i).getRanges())){
					note = EpubReaderActivity.activity.myBook.getNotelist().get(i);
					break;
				}
		}
		ShowNotes sn = new ShowNotes(note, this.getContext(),view);
		sn.open();
		
	}
	
	/**
	 * Leaves selection mode: the selection layer is filled with the page colour, the next drag
	 * picks a new anchor, and the pager can be swiped again.
	 */
	public void clearDrawLine(){
		if(selectCanvas != null){
			selectCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清空画布
			selectCanvas.drawColor(ReaderDocument.CANVASCOLOR);
		}
		removeCallbacks(longPressRunnable);//撤销长按事件
		EpubReaderActivity.activity.viewPager.setFocusable(true);
		selectPath = new Path();  //重新初始化图层
		isStartIndex = true;
		mIsLongPressed = false;
		ContainerViewPager.isCanScroll = true;
		invalidate();
	}
	
	/**
	 * Deletes the first note in this chapter that covers the word nearest the last down point,
	 * both from the shared list and on the server, then rebuilds every underline and note icon
	 * from the notes that remain.
	 */
	public void clearHighlights(){
		int downIndex = 0;
		
		double start = Math.sqrt((textWordList.get(0).getTextX() - lastX) * (textWordList.get(0).getTextX() - lastX) + (textWordList.get(0).getTextY() - lastY) * (textWordList.get(0).getTextY() - lastY));
		for (int i = 0; i < textWordList.size(); i++) {
			double temp = Math.sqrt((textWordList.get(i).getTextX() - lastX) * (textWordList.get(i).getTextX() - lastX) + (textWordList.get(i).getTextY() - lastY) * (textWordList.get(i).getTextY() - lastY));
			if(start > temp){
				start = temp;
				downIndex = i;
			}
		}
		
		for (int i = 0; i < EpubReaderActivity.activity.myBook.getNotelist().size(); i++) {
				if(EpubReaderActivity.activity.myBook.getNotelist().get(i).getCatname().equals(myDirectory.getDirectoryName())
						&& textWordList.get(downIndex).getCharNum() >= Integer.parseInt(EpubReaderActivity.activity.myBook.getNotelist().get(i).getNumbers()) 
						&&textWordList.get(downIndex).getCharNum() <= Integer.parseInt(EpubReaderActivity.activity.myBook.getNotelist().get(i).getNumbers())+Integer.parseInt(EpubReaderActivity.activity.myBook.getNotelist().get(i).getRanges())){
					curNote = EpubReaderActivity.activity.myBook.getNotelist().get(i);
					// The loop breaks right after removing, so the shifted indices never matter.
					EpubReaderActivity.activity.myBook.getNotelist().remove(i);
					new DeleteNoteThread(curNote.getId()).start();
					break;
				}
		}

		// A new bitmap drops all underlines, and drawHighlights redraws those of the remaining
		// notes.
		lineBitmap = Bitmap.createBitmap(UIHelper.getScreenWidth(getContext()), UIHelper.getScreenHeight(getContext()), Bitmap.Config.ARGB_8888);
		lineCanvas = new Canvas();
		lineCanvas.setBitmap(lineBitmap);
		for (int i = 0; i < childViews.size(); i++) {
			// Tags have the form "kind--value". Only note icons are removed, and i-- revisits the
			// slot that the next view shifted into.
			if(childViews.get(i).getTag().toString().substring(0, childViews.get(i).getTag().toString().indexOf("--")).equals("notes")){
				removeView(childViews.get(i));
				childViews.remove(i);
				i--;
			}
		}
		
		curNote = null;
		drawHighlights();
		invalidate();
		
		
	}
	
	
	
	/*
	 * 绘制笔记标签
	 * lineCanvas为画布，linePath为按键使用图层，linePaint为画笔  
	 */
	public void drawLine(TextWord tw){
		// Only words left of drawWidth are marked. The underline ends at textX, so textX is a
		// glyph's right edge. Example: TEXTSIZE 40, textX 200 and textY 300 give a line from (160,
		// 308) to (200, 308).
		if(tw.getTextX()<drawWidth){
			linePath = new Path();
			linePath.moveTo(tw.getTextX()-ReaderDocument.TEXTSIZE, tw.getTextY()+ReaderDocument.TEXTSIZE/5);
		    linePath.lineTo(tw.getTextX(), tw.getTextY()+ReaderDocument.TEXTSIZE/5);
		   lineCanvas.drawPath(linePath, linePaint);
		}
		
	}
	
	
	/*
	 * 绘制笔记标签
	 * lineCanvas为画布，linePath为按键使用图层，linePaint为画笔  
	 */
	public void drawLine(){
		
		// Uses textWords from the last drawRectangle, so it marks the current selection.
		for (TextWord tw : textWords) {
			drawLine(tw);
		}
		invalidate();
		
	}
	
	/*
	 * 绘制Select矩阵
	 * selectCanvas为画布，selectPath为按键使用图层，selectPaint为画笔  
	 */
	public void drawRectangle(float startX,float startY,float endX,float endY) {
		// Each move starts from a blank bitmap, so only the latest range shows.
		selectBitmap = Bitmap.createBitmap(UIHelper.getScreenWidth(getContext()), UIHelper.getScreenHeight(getContext()), Bitmap.Config.ARGB_8888);
		selectCanvas.setBitmap(selectBitmap);
		copy = "";
		int endIndex = 0;
		selectPath = new Path();		
		// The anchor is looked up once per selection, and later moves reuse startIndex.
		if(isStartIndex){
			double start = Math.sqrt((textWordList.get(0).getTextX() - startX) * (textWordList.get(0).getTextX() - startX) + (textWordList.get(0).getTextY() - startY) * (textWordList.get(0).getTextY() - startY));
			for (int i = 0; i < textWordList.size(); i++) {
				double temp = Math.sqrt((textWordList.get(i).getTextX() - startX) * (textWordList.get(i).getTextX() - startX) + (textWordList.get(i).getTextY() - startY) * (textWordList.get(i).getTextY() - startY));
				if(start > temp){
					start = temp;
					startIndex = i;
				}
			}
			isStartIndex = false;
		}
		
		// The end word is looked up again on every move, starting from index 0.
		double end = Math.sqrt((textWordList.get(0).getTextX() - endX) * (textWordList.get(0).getTextX() - endX) + (textWordList.get(0).getTextY() - endY) * (textWordList.get(0).getTextY() - endY));
		for (int i = 0; i < textWordList.size(); i++) {
			double temp = Math.sqrt((textWordList.get(i).getTextX() - endX) * (textWordList.get(i).getTextX() - endX) + (textWordList.get(i).getTextY() - endY) * (textWordList.get(i).getTextY() - endY));
			if(end > temp){
				end = temp;
				endIndex = i;
			}
		}
		
		// Example: startIndex 10 and endIndex 4 select words 4 to 10, seven in all, and copy holds
		// their text in reading order.
		textWords = new ArrayList<TextWord>();
		// A drag up or left ends before it starts; the selection runs between the two in text order.
		for (int i = Math.min(startIndex, endIndex); i <= Math.max(startIndex, endIndex); i++) {
			textWords.add(textWordList.get(i));
			copy += String.valueOf(textWordList.get(i).getText());
		}
		
		selectPaint.setColor(Color.rgb(255, 140 , 0));
		// A bar TEXTSIZE+4 thick, raised TEXTSIZE/3 above the baseline, covers the glyph height.
		selectPaint.setStrokeWidth(ReaderDocument.TEXTSIZE + 4);
		for (TextWord textWord : textWords) {
			if(textWord.getTextX()<drawWidth){
				selectPath = new Path();	
				selectPath.moveTo(textWord.getTextX()-ReaderDocument.TEXTSIZE, textWord.getTextY()-ReaderDocument.TEXTSIZE/3);
				selectPath.lineTo(textWord.getTextX(), textWord.getTextY()-ReaderDocument.TEXTSIZE/3);
				selectCanvas.drawPath(selectPath, selectPaint);
			}
			
		}
		invalidate();

	}

	/**
	 * Each icon's tag decides its action: audio plays and spins, video opens OpenVideoActivity,
	 * img opens a full-screen popup, and notes opens the note. Calling this again replaces the
	 * earlier listeners.
	 */
	public void listener(){
		for (int i = 0; i < childViews.size(); i++) {
			ImageView curButton =  childViews.get(i);
			childViews.get(i).setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
						// strings[1] is a file path for media tags and a char number for note
						// tags.
						String[] strings = String.valueOf(v.getTag()).trim().split("--");
						try {
					    if(strings[0].equals("audio")){
		    				operatingAnim = AnimationUtils.loadAnimation(EpubReaderActivity.activity, R.anim.epub_audio_image_style);
							operatingAnim.setInterpolator(new LinearInterpolator());
							if (operatingAnim != null) {
								curButton.startAnimation(operatingAnim);
							}	
		    				// Any failure in playAudio lands in the catch below.
		    				playAudio(strings[1],curButton);
		    				DebugLog.i("资源点击", "音频点击" + curButton.getWidth());
						}else if(strings[0].equals("video")){
							Intent intent = new Intent(getContext(), OpenVideoActivity.class);
		    				intent.putExtra("videoPath", strings[1]);
		    				getContext().startActivity(intent);    				
		    				DebugLog.i("资源点击", "视频点击");
						}else if(strings[0].equals("img")){
		    				openImage(strings[1]);
		    				DebugLog.i("资源点击", "图片点击");
						}else if(strings[0].equals("notes")){
							DebugLog.i("资源点击", "笔记点击");
							// A tag value that is not a number throws here and is caught below.
							notesOnSingleUp(Integer.valueOf(strings[1]),curButton);
						}
						} catch (Exception e) {
							DebugLog.i("报错", ""+e.getMessage());
							// Audio that can't play stops its spin.
							curButton.clearAnimation();
						}
				}
			});
		}
	}
	
	/**
	 * DrawText is the SAX handler. It draws the chapter text for the given page onto wordCanvas
	 * and appends each drawn word to textWordList. Parse errors are only printed, so the page may
	 * be left partly drawn.
	 */
	private void parseXml(String myPath,Directory directory,int page) {
		try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // Local names (p, span, img) are reported only by a namespace-aware parser, and the
            // XHTML DTD is not loaded.
            saxParserFactory.setNamespaceAware(true);
            saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            DrawText drawText = new DrawText(directory,this.getContext(),page,wordCanvas,textWordList ,this);
            saxParser.parse(new File(myPath), drawText);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/*
	 * 绘制全部文本，笔记标签
	 */
	private void drawPage() throws Exception{
		// Right limit for marks and icons. Example: a 1080 px screen with TEXTSIZE 40 gives 1040,
		// and words whose x reaches it get no underline, selection bar or icon.
		drawWidth = UIHelper.getScreenWidth(getContext()) -ReaderDocument.TEXTSIZE;
		// A new list for each page load, which every nearest-word search on this page uses.
		textWordList = new ArrayList<TextWord>();
		parseXml(ReaderDocument.FILEWORKPATH+myDirectory.getDirectoryPath(), myDirectory, myPage);//解析文本
		// The chapter named "封面" gets no title, clock or page-number line.
		if(myDirectory != null &&(!myDirectory.getDirectoryName().equals("封面"))){
			 drawBasicInformation(myDirectory);
		}
		drawHighlights();//绘制Highlights标记
	}
	
	/*
	 * 绘制Highlights
	 */
	public void drawHighlights(){
		// For each note and each page word, a word in the note's chapter and span is underlined.
		// When the note has non-blank text, its icon goes at the word whose charNum equals
		// numbers+ranges, for example 125 for numbers "120" and ranges "5".
		if(EpubReaderActivity.activity.myBook.getNotelist().size()>0){
            for (int i = 0; i < EpubReaderActivity.activity.myBook.getNotelist().size(); i++) {
            	   for (int j = 0; j < textWordList.size(); j++) {
            		   // A note marks only the chapter it was made in.
            		   if(EpubReaderActivity.activity.myBook.getNotelist().get(i).getCatname().equals(myDirectory.getDirectoryName())
            				   && textWordList.get(j).getCharNum() >= Integer.parseInt(EpubReaderActivity.activity.myBook.getNotelist().get(i).getNumbers()) 
            				   &&textWordList.get(j).getCharNum() <= Integer.parseInt(EpubReaderActivity.activity.myBook.getNotelist().get(i).getNumbers())+Integer.parseInt(EpubReaderActivity.activity.myBook.getNotelist().get(i).getRanges())){							
            			   drawLine(textWordList.get(j));
            			   if(EpubReaderActivity.activity.myBook.getNotelist().get(i).getDigestnote().trim().length()>0 ){
								DebugLog.i("测试", "我是笔记"+EpubReaderActivity.activity.myBook.getNotelist().size());
								if(textWordList.get(j).getCharNum()==Integer.parseInt(EpubReaderActivity.activity.myBook.getNotelist().get(i).getNumbers())+Integer.parseInt(EpubReaderActivity.activity.myBook.getNotelist().get(i).getRanges())){
									addNotesView(textWordList.get(j).getCharNum());
								}
							}
            			   }
            			   
            	   }
               }
             }
	}
	
	/*
	 * 绘制基础信息，标题、时间、当前页/总页码
	 */
	private void drawBasicInformation(Directory directory) { //绘制标题

		// A fixed 35 px size, independent of TEXTSIZE.
		myPaint.setTextSize(35.0f); //设置文本大小为35
		myPaint.setColor(ReaderDocument.PAINTCOLOR);//文本颜色
		wordCanvas.drawText(directory.getDirectoryName(), ReaderDocument.TEXTSIZE, ReaderDocument.TEXTSIZE*2, myPaint);

		String time = TimeUtil.getClockTime();
	    // getHeight is 0 before layout, which would put this line above the page.
	    wordCanvas.drawText(time, ReaderDocument.TEXTSIZE, getHeight()-50, myPaint);	
			
		// Shows the page count minus one.
		String pageAndPages = myPage+"/"+(EpubReaderActivity.activity.myBook.getPages()-1);
		// Rough right alignment at 35 px per character, for example "12/300" starts 210 px from
		// the right edge.
		wordCanvas.drawText(pageAndPages, getWidth()-35*pageAndPages.length(), getHeight()-50, myPaint);	
	}
	
	/*
	 * 绘制Note标签
	 */
	public void addNotesView(int lineCharIndex){
			// Adds a 50×50 px icon for every word from index 1 on that has this char number and
			// lies inside drawWidth, placed near that word. Each button also goes into childViews.
			for (int i = 1; i < textWordList.size(); i++) {
				if(textWordList.get(i).getCharNum() == lineCharIndex && textWordList.get(i).getTextX()<drawWidth){
					ImageButton button = new ImageButton(getContext());
					button.setBackgroundColor(Color.TRANSPARENT);
					button.setBackgroundResource(R.drawable.epub_notes_icon);
					button.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
					button.setTag("notes--" + lineCharIndex);
					button.setX(textWordList.get(i).getTextX()-ReaderDocument.TEXTSIZE/2);
					button.setY(textWordList.get(i).getTextY()-ReaderDocument.TEXTSIZE/3);
					// On the loading thread, the page's handler adds childViews on the UI thread.
					if (Looper.myLooper() == Looper.getMainLooper()) {
						addView(button);
					}
					childViews .add(button);
				}
				
			}
			// Rewires clicks so that a button added on the UI thread responds at once.
			listener();
	}
	
	/**
	 * Builds a note from the current selection. numbers is the first selected word's charNum, and
	 * ranges is the last one's minus the first, so the span is inclusive, for example 120 to 125
	 * gives "120" and "5". It needs a non-empty textWords from drawRectangle.
	 */
	public void addNote(String notes,String noteid){
		int catindex =0;
 		// Chapter index is the first directory with this chapter's name, or 0 if none matches.
 		for (int i = 0; i < EpubReaderActivity.activity.myBook.getDirectoryList().size(); i++) {
 			if(EpubReaderActivity.activity.myBook.getDirectoryList().get(i).getDirectoryName().equals(myDirectory.getDirectoryName())){
 				catindex = i;
 				break;
 			}
		}
 		
		curNote = new Note(ReaderDocument.CURPAGE+"",TimeUtil.getTime(),catindex+"",myDirectory.getDirectoryName(),copy, notes,"紫色",textWords.get(0).getCharNum()+"",(textWords.get(textWords.size()-1).getCharNum())-(textWords.get(0).getCharNum())+"",noteid+"");//创建笔记
         // Only notes with non-blank text get an icon, and it goes at the end of the span.
         if(curNote.getDigestnote().trim().length()>0){
        	 addNotesView(Integer.parseInt(curNote.getNumbers())+Integer.parseInt(curNote.getRanges()));
         }
         try{
        	 UploadNoteThread unt = new UploadNoteThread(curNote);
        	 unt.start();
		}catch (Exception e){
				DebugLog.i("数据请求异常", ""+e.getMessage());
		}
	}
	
	
	/**
	 * Toggles the bookmark. If some page word (the last one excepted by the loop bound) matches a
	 * stored bookmark position, that bookmark is removed locally and on the server and the method
	 * returns true. Otherwise it uploads a new bookmark at the first word's charNum and returns
	 * false.
	 */
	public boolean addBookMark(){
		boolean isAddBookMark = false;
		for (int i = 0; i < textWordList.size()-1; i++) {	
				for (int j = 0; j < EpubReaderActivity.activity.myBook.getBookmarkList().size(); j++) {
					if(textWordList.get(i).getCharNum()==Integer.parseInt(EpubReaderActivity.activity.myBook.getBookmarkList().get(j).getPositions()) ){//判断该页面是否已经添加过书签;
						curBookMark = EpubReaderActivity.activity.myBook.getBookmarkList().get(j);
						DeleteBookMarkThread dbt = new DeleteBookMarkThread(curBookMark.getBookmarkid());//删除书签
					    dbt.start();
						EpubReaderActivity.activity.myBook.getBookmarkList().remove(j);
						isAddBookMark = true;
						break;
					}
				}
				if(isAddBookMark){
					break;
				}
		}
		if(!isAddBookMark){
				String bookMarkSummary = "";
				for (int j = 0; j < textWordList.size(); j++) {
					// j>20 stops after indices 0 to 20, so the summary holds up to 21 words.
					if(j>20){
						break;
					}else{
						bookMarkSummary+=String.valueOf(textWordList.get(j).getText());
					}
				}
				int catindex =0;
				// With no break, the last directory with a matching name sets catindex.
				for (int i = 0; i < EpubReaderActivity.activity.myBook.getDirectoryList().size(); i++) {
				if(EpubReaderActivity.activity.myBook.getDirectoryList().get(i).getDirectoryName().equals(myDirectory.getDirectoryName())){
	 				catindex = i;
	 				}
				}	
				curBookMark = new BookMark("",TimeUtil.getTime(),catindex+"",myDirectory.getDirectoryName(),bookMarkSummary,textWordList.get(0).getCharNum()+"");
				try{
		    		 UploadBookMarkThread ubt = new UploadBookMarkThread(curBookMark);//添加书签
		    		 ubt.start();
				}catch (Exception e){
					 DebugLog.i("数据请求异常", ""+e.getMessage());
				}
			}
		return isAddBookMark;
	}
	
	/**
	 * One MediaPlayer serves every clip. Starting resets it and prepares synchronously on the
	 * calling thread. The next call to it stops playback and clears the spin on whichever icon was
	 * passed in.
	 */
	public void playAudio(String path,ImageView audioView) throws Exception{
		if(isPlayAudio){
			player.reset();
			player.setDataSource(path);
			player.prepare();
			player.start();
			isPlayAudio = false;
		}else{
			player.stop();
			audioView.clearAnimation();
			isPlayAudio = true;
		}
	}
	
	public void  openImage(String path) {//打开图片显示全屏图片
		LayoutInflater inflater = LayoutInflater.from(getContext());
		//引入窗口配置文件
		View popupView = inflater.inflate(R.layout.epub_open_image, null);
		ImageView bookImage = (ImageView)(popupView.findViewById(R.id.epub_open_img_ID));
		// Decoded at full size from the path in the icon's tag.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		bookImage.setImageBitmap(bitmap);
		//创建PopupWindow对象，其中：
		//第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
		//第三个参数是PopupWindow的高度
		popupWindow = new PopupWindow(findViewById(R.id.epub_open_image_layout), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		//设置PopupWindow显示和隐藏时的动画
		popupWindow.setAnimationStyle(R.style.AnimationPreview);       
		popupWindow.setContentView(popupView);  
		//显示PopupWindow，其中：
		//第一个参数是PopupWindow的锚点，第二和第三个参数分别是PopupWindow相对锚点的x、y偏移
		popupWindow.showAtLocation(EpubView.this, Gravity.NO_GRAVITY, 0, 0);
		// Tapping the image closes the popup.
		popupView.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();	
			}
		});
	}
	
	private void postCheckForLongTouch(float x, float y) {
		longPressRunnable.setPressLocation(x, y);
		// Fires after 500 ms unless the next touch event removes it first.
		postDelayed(longPressRunnable, 500);
	}

	/**
	 * The stored coordinates are used only in the log. Running it gives a 10 ms vibration, enters
	 * selection mode and stops pager swiping until clearDrawLine.
	 */
	private class LongPressRunnable implements Runnable {
		private int x;
		private int y;
		public void setPressLocation(float x, float y) {
			this.x = (int) x;
			this.y = (int) y;
		}
		public void run() {
			DebugLog.i("发生长按事件", "位置在：" + x + "、" + y);
			
				Vibrator vib = ((Vibrator) EpubReaderActivity.activity.getSystemService(Context.VIBRATOR_SERVICE));
				vib.vibrate(10L);
				mIsLongPressed = true;
				ContainerViewPager.isCanScroll = false;
			}
		}
		
	
}
