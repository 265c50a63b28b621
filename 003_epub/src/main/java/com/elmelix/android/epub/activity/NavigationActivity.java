/*
 * Shows the book's contents, bookmarks and highlights as three inflated layouts handed in that
 * order to BookDirViewPages along with the book. The book comes from the static setModel, which
 * must be called before the activity starts, and each new instance is published in the static
 * activity field.
 */
package com.elmelix.android.epub.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elmelix.android.epub.R;
import com.elmelix.android.epub.bean.Book;
import com.elmelix.android.epub.view.BookDirViewPages;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivity extends Activity {
    private LinearLayout pageLinearLayout;
    private BookDirViewPages dirPages;
    private static Book myBook;
    public static NavigationActivity activity;

    /**
     * Static, so the caller can hand over the book before starting the activity; the value stays
     * set for later instances.
     */
    public static void setModel(Book book){
        myBook=book;
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epub_book_toc);
        activity=this;
        pageLinearLayout = (LinearLayout) findViewById(R.id.epub_page_linearLayout);
        initPages();
    }

    /**
     * init函数：初始化目录、书签、高亮页面
     */
    private void initPages(){
        List<View> viewPagerViews=new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);
        viewPagerViews.add(inflater.inflate(R.layout.epub_book_directory, null));
        viewPagerViews.add(inflater.inflate(R.layout.epub_book_mark, null));
        viewPagerViews.add(inflater.inflate(R.layout.epub_book_highlights, null));
        dirPages = new BookDirViewPages(this,pageLinearLayout,viewPagerViews,0,myBook);
    }
}
