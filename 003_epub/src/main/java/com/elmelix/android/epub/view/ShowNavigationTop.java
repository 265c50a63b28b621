/*
 * Wires the reader's top toolbar. Back finishes the activity, directory and search open other
 * screens and hand them the book, mark toggles a bookmark, and the font icon toggles a settings
 * popup. The static state flag and popup are shared by all instances, so closeMoreMenu() can close
 * the menu from outside; state true means the next click opens it. runNavigation() finds the
 * buttons by id, so it must run after the activity's layout is set. The settings popup changes
 * ReaderDocument's static text size and colours or the window brightness, then has the activity
 * redraw.
 */
package com.elmelix.android.epub.view;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.elmelix.android.epub.R;
import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.activity.NavigationActivity;
import com.elmelix.android.epub.activity.SearchActivity;
import com.elmelix.android.epub.bean.Book;
import com.elmelix.android.epub.reader.UIHelper;
import com.elmelix.android.epub.utils.ReaderDocument;

public class ShowNavigationTop {
	private ImageView bookBackButton;
	private ImageView bookDirectoryButton;
	private ImageView bookMoreButton;
	private ImageView bookSearchButton;
	private ImageView bookMarkButton;
	private EpubReaderActivity myContext;
	/**
	 * Holds the settings popup most recently opened by menuClick; being static, any instance or
	 * closeMoreMenu() can dismiss it.
	 */
	private static PopupWindow popupWindow;
	public static boolean state = true;
	private Book myBook;

	public ShowNavigationTop(Book myBook) {
		super();
		myContext = EpubReaderActivity.activity;
		this.myBook = myBook;
	}

	/**
	 * Resets the flag so the next font-icon click builds and opens a new menu rather than trying
	 * to close one.
	 */
	public static void closeMoreMenu() {
		state = true;// 为true的时候可以点击开启menu，为false的时候可以点击关闭menu
		popupWindow.dismiss();
	}

	public void runNavigation() {
		bookBackButton = (ImageView) myContext.findViewById(R.id.epub_img_back);
		bookBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myContext.finish();
			}
		});

		bookDirectoryButton = (ImageView) myContext.findViewById(R.id.epub_img_directory);
		bookDirectoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myContext.startActivity(new Intent(EpubReaderActivity.activity, NavigationActivity.class));
				// startActivity only queues the launch, so this static hand-off of the book runs
				// before the new screen is created.
				NavigationActivity.setModel(myBook);
			}
		});
		bookMoreButton = (ImageView) myContext.findViewById(R.id.epub_img_font);
		bookMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuClick(v);
			}
		});
		bookSearchButton = (ImageView) myContext.findViewById(R.id.epub_img_search);
		bookSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myContext.startActivity(new Intent(EpubReaderActivity.activity, SearchActivity.class));
				SearchActivity.setModel(myBook);
			}
		});
		bookMarkButton = (ImageView) myContext.findViewById(R.id.epub_img_mark);
		bookMarkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bookmarks are never toggled while the current page is 1.
				if (ReaderDocument.CURPAGE != 1) {
					addBookMark();
				}
			}
		});
	}

	public void addBookMark() {
		// The toast text follows the returned flag: false shows the "add bookmark" message, true
		// the "delete bookmark" one.
		boolean isAddBookMark = EpubReaderActivity.activity.curView.addBookMark();
		if (!isAddBookMark) {
			Toast.makeText(myContext, "添加书签", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(myContext, "删除书签", Toast.LENGTH_LONG).show();
		}
	}

	public void menuClick(View v) {
		if (state) {
			state = false;// 为true的时候可以点击开启menu，为false的时候可以点击关闭menu
			LayoutInflater inflater = LayoutInflater.from(myContext);
			View layout = inflater.inflate(
					R.layout.epub_book_settings,
					null);
			// Both dimensions come from the screen width, 70% and 40%; on a 1080 px wide screen
			// the popup is 756 by 432 px.
			popupWindow = new PopupWindow(
					EpubReaderActivity.activity.findViewById(R.id.epub_open_image_layout), (int) (UIHelper.getScreenWidth(EpubReaderActivity.activity) * 0.7),
					(int) (UIHelper.getScreenWidth(EpubReaderActivity.activity) * 0.4));
			popupWindow.setContentView(layout);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Shifts the popup left by 70% of the icon's x position in its parent and down by its
			// y; an icon at x=600 gives an offset of -420.
			popupWindow.showAsDropDown(v, (int) (-1 * (v.getX() * 0.7)), (int) (v.getY()));

			Button increase_font = (Button) layout.findViewById(R.id.epub_increase_font);
			increase_font.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sizes step by 4 up to a cap of 56. From 44 the clicks give 48, 52 and 56; a
					// click at 56 only reassigns 56 and skips the redraw.
					if (ReaderDocument.TEXTSIZE < 56) {
						ReaderDocument.TEXTSIZE += 4;
						EpubReaderActivity.activity.changeFont();
					} else {
						ReaderDocument.TEXTSIZE = 56;
					}
				}

			});
			Button decrease_font = (Button) layout.findViewById(R.id.epub_decrease_font);
			decrease_font.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The mirror of increase: steps down by 4 to a floor of 44, and at the floor
					// it neither changes the size nor redraws.
					if (ReaderDocument.TEXTSIZE > 44) {
						ReaderDocument.TEXTSIZE -= 4;
						EpubReaderActivity.activity.changeFont();
					} else {
						ReaderDocument.TEXTSIZE = 44;
					}
				}
			});

			SeekBar brightness_slider = (SeekBar) layout.findViewById(R.id.epub_brightness_slider);
			float val = 0;
			try {
				// The system brightness is on a 0–255 scale, turned into a percent; 128 gives
				// about 50.2, shown as 50. If the setting can't be read, the slider starts at 0.
				val = (getScreenBrightness() / 255f) * 100;
			} catch (Exception e) {
				e.printStackTrace();
			}
			brightness_slider.setProgress((int) val);
			brightness_slider.setMax(100);
			brightness_slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Maps the 0–100 slider to the 0–1 window brightness, so progress 50 gives
					// 0.5; the system setting itself is left unchanged.
					setScreenBrightness(progress / 100f);
				}
			});
			final ImageView ic_settings_day = (ImageView) layout.findViewById(R.id.ic_settings_day);
			final ImageView ic_settings_night = (ImageView) layout.findViewById(R.id.ic_settings_night);
			// A white canvas means day mode is active, so the icons are set to show that state
			// when the menu opens.
			if (ReaderDocument.CANVASCOLOR == Color.WHITE) {
				ic_settings_day.setBackgroundResource(R.drawable.epub_ls_rj);
				ic_settings_night.setBackgroundResource(R.drawable.epub_ls_yj_dj);
			} else {
				ic_settings_night.setBackgroundResource(R.drawable.epub_ls_yj);
				ic_settings_day.setBackgroundResource(R.drawable.epub_ls_rj_dj);
			}

			ic_settings_day.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Acts only when night mode is on: it sets black text on white, then has the
					// activity re-apply the colours to its pages.
					if (ReaderDocument.CANVASCOLOR == Color.BLACK) {
						ic_settings_day.setBackgroundResource(R.drawable.epub_ls_rj);
						ic_settings_night.setBackgroundResource(R.drawable.epub_ls_yj_dj);
						ReaderDocument.PAINTCOLOR = Color.BLACK;
						ReaderDocument.CANVASCOLOR = Color.WHITE;
						EpubReaderActivity.activity.setChildViewValue();
					}
				}
			});
			ic_settings_night.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Acts only when day mode is on: it sets white text on black, then re-applies
					// the colours the same way.
					if (ReaderDocument.CANVASCOLOR == Color.WHITE) {
						ic_settings_night.setBackgroundResource(R.drawable.epub_ls_yj);
						ic_settings_day.setBackgroundResource(R.drawable.epub_ls_rj_dj);
						ReaderDocument.PAINTCOLOR = Color.WHITE;
						ReaderDocument.CANVASCOLOR = Color.BLACK;
						EpubReaderActivity.activity.setChildViewValue();
					}
				}
			});
		} else {
			// A second click on the font icon, while the menu is open, closes it.
			state = true;// 为true的时候可以点击开启menu，为false的时候可以点击关闭menu
			popupWindow.dismiss();
		}
	}

	/**
	 * 获得现在屏幕亮度
	 */
	private float getScreenBrightness() {
		ContentResolver cr = EpubReaderActivity.activity.getContentResolver();
		float nowBrightnessValue = 0;
		try {
			// Throws if the setting is absent; the catch leaves 0 as the result.
			nowBrightnessValue = Settings.System.getFloat(cr, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}

	public void setScreenBrightness(float value) {
		// 设置当前屏幕亮度,范围在0~1
		Window window = myContext.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// A window-level brightness in 0–1 overrides the screen only while this activity's window
		// is shown. The change takes effect once setAttributes is called.
		layoutParams.screenBrightness = value;
		myContext.getWindow().setAttributes(layoutParams);
	}
}
