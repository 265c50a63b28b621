/*
 * openEpubFile stores the book and makes a fresh parser through init. It unpacks the archive only
 * when the work directory is missing, then parses and points ReaderDocument.FILEWORKPATH at the
 * OPF folder. The parse steps depend on each other: parseContainer fills opfList, parseOpfFile
 * reads it and sets ncxName, and parseNcxFile uses ncxName. One XmlPullParser is reused for every
 * file. The directory list built here is later searched by page through getHtmlUrlByIndex.
 */
package com.elmelix.android.epub.reader;

import com.elmelix.android.epub.bean.Book;
import com.elmelix.android.epub.bean.Directory;
import com.elmelix.android.epub.utils.DebugLog;
import com.elmelix.android.epub.utils.ReaderDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.dom4j.Document;
import org.dom4j.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses an unpacked EPUB: container.xml, then the OPF, then the NCX, filling the metadata and
 * directory lists of book.
 */
public class EpubKernel {

	/**
	 * Folder holding the OPF, with a slash at each end; parseContainer overwrites it, and as a
	 * static field it is shared by all instances.
	 */
	protected static String FULLPATH = "/OEBPS/";

	private static final String CONTAINER_FILE = "/META-INF/container.xml";

	private static final String CONTAINER_FILE_MEDIA_TYPE = "application/oebps-package+xml";

	private XmlPullParser parser;

	/**
	 * Filled by parseContainer with at most one OPF path; parseOpfFile reads only the first.
	 */
	private List<String> opfList;

	/**
	 * Set by parseOpfFile to the href of the manifest item whose id is "ncx", relative to
	 * FULLPATH.
	 */
	private String ncxName;

	public Book book;

	private ParsingUtil parsingUtil;

	public void openEpubFile(Book book, String epubFilePath, String epubWorkDirectory) throws Exception {
		this.book = book;
		this.init();

		File file = new File(epubWorkDirectory);
		if (!file.exists()) {
			this.unzipEpub(epubFilePath, epubWorkDirectory);
		}
		this.parseEpubFile(epubWorkDirectory);

		ReaderDocument.FILEWORKPATH = epubWorkDirectory + FULLPATH;
	}

	/**
	 * 描述：初始化解析器。
	 * 
	 * @throws XmlPullParserException
	 * @throws FileNotFoundException
	 * @throws ParserConfigurationException
	 */
	public void init() throws ParserConfigurationException, FileNotFoundException, XmlPullParserException {
		// A new ParsingUtil and parser are made on each call; openEpubFile calls this before any
		// parsing.
		this.parsingUtil = new ParsingUtil();
		this.parser = parsingUtil.pullReader();
	}

	/**
	 * 描述：解压epub
	 * 
	 * @param epubFilePath
	 * @param epubWorkDirectory
	 */
	public void unzipEpub(String epubFilePath, String epubWorkDirectory) {
		try {
			ZipUtil.unzipEpub(epubFilePath, epubWorkDirectory);
		} catch (Exception e) {
			// Extraction errors are only logged. If the directory was never created,
			// parseEpubFile returns without parsing.
			DebugLog.i("解压时报错", e.getMessage() + "");
		}
	}

	/**
	 * 描述：解析epub中的文件内容。
	 * 
	 * @param epubUnzipDirectory 解压后存放文件的文件夹.
	 */
	public void parseEpubFile(String epubUnzipDirectory) throws Exception {
		// The three files are opened under ReaderDocument.FILEWORKPATH; the argument only decides
		// whether parsing happens at all.
		File file = new File(epubUnzipDirectory);
		if (!file.exists()) {
			return;
		}
		this.parseContainer();
		this.parseOpfFile();
		this.parseNcxFile();

	}

	/**
	 * 描述：解析Container.xml,得到opf文件的路径
	 * 
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private void parseContainer() throws XmlPullParserException, IOException {
		String containerFile = ReaderDocument.FILEWORKPATH + CONTAINER_FILE;
		DebugLog.i("container file", containerFile);
		InputStream is = new FileInputStream(new File(containerFile));
		parser.setInput(is, "UTF-8");
		opfList = new ArrayList<String>();
		while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String tagName = parser.getName();
				if (tagName.equals("rootfile")) {
					String fullPath = parser.getAttributeValue(null, "full-path");

					// Example: full-path "OEBPS/content.opf" gives indexOf 5 and FULLPATH
					// "/OEBPS/"; "content.opf" gives indexOf -1, an empty substring and FULLPATH
					// "/". Only the first folder level is kept.
					FULLPATH = "/" + fullPath.substring(0, (fullPath.indexOf('/') + 1));

					String mediaType = parser.getAttributeValue(null, "media-type");
					// FULLPATH is already changed before this check, so a rootfile of another
					// media type still sets it.
					if (mediaType.equals(CONTAINER_FILE_MEDIA_TYPE)) {
						opfList.add(fullPath);
						break;
					}
				}
			}
			parser.next();
		}
		is.close();
	}

	/**
	 * 描述：解析opf文件，获得Metadata 信息和ncx文档路径。
	 * 
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void parseOpfFile() throws XmlPullParserException, IOException {
		// Without an OPF path, metadata stays empty and ncxName is not set here.
		if (opfList != null && opfList.size() > 0) {
			String opfFile = ReaderDocument.FILEWORKPATH + "/" + opfList.get(0);
			DebugLog.i("opfFile", opfFile);
			InputStream is = new FileInputStream(new File(opfFile));
			parser.setInput(is, "UTF-8");

			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					if (tagName.equals("identifier")) {
						book.getMetadataMap().put("identifier", parser.nextText());
					} else if (tagName.equals("title")) {
						book.getMetadataMap().put("title", parser.nextText());
					} else if (tagName.equals("creator")) {
						book.getMetadataMap().put("creator", parser.nextText());
					} else if (tagName.equals("language")) {
						book.getMetadataMap().put("language", parser.nextText());
					} else if (tagName.equals("publisher")) {
						book.getMetadataMap().put("publisher", parser.nextText());
					} else if (tagName.equals("date")) {
						book.getMetadataMap().put("date", parser.nextText());
					} else if (tagName.equals("meta")) { // 得到封面图片id
						String coverName = parser.getAttributeValue(null, "name");
						if ("cover".equals(coverName)) {
							String coverContent = parser.getAttributeValue(null, "content");
							book.getMetadataMap().put(coverName, coverContent);
						}
					}

					else if (tagName.equals("item")) { // 得到ncx文档路径
						String ncxID = parser.getAttributeValue(null, "id");
						if (ncxID.equals("ncx")) {
							ncxName = parser.getAttributeValue(null, "href");
							// Reading stops at the ncx item, so metadata elements placed after it
							// in the file are not collected.
							break;
						}
					}

				}
				parser.next();
			}
			is.close();
		}
	}

	/**
	 * 描述：解析ncx文件，生成此书的目录。
	 * 
	 * @throws Exception
	 */
	private void parseNcxFile() throws Exception {
		if (ncxName != null && !"null".equals(ncxName) && !"".equals(ncxName)) {
			// With FULLPATH "/OEBPS/" and ncxName "toc.ncx", this is FILEWORKPATH followed by
			// "/OEBPS/toc.ncx".
			String ncxHref = ReaderDocument.FILEWORKPATH + FULLPATH + ncxName;
			DebugLog.i("ncxHref:", ncxHref);
			InputStream is = new FileInputStream(new File(ncxHref));
			parser.setInput(is, "UTF-8");

			Document document = parsingUtil.dom4jRead(ncxHref);
			Element root = document.getRootElement();
			Element body = root.element("navMap");
			Iterator iterator = body.elementIterator();
			// Only direct navPoint children of navMap become entries; nested navPoints are never
			// visited.
			while (iterator.hasNext()) {
				Element navMapNode = (Element) iterator.next();
				if (navMapNode.getName().equals("navPoint")) {
					// Entries are appended in navMap order, so a directory's list index is the
					// chapter index that UploadProgressThread stores as cid. A navPoint without
					// navLabel or content leaves that field unset.
					Directory directory = new Directory();

					Iterator it = navMapNode.elementIterator();
					while (it.hasNext()) {
						Element navPointNode = (Element) it.next();
						if (navPointNode.getName().equals("navLabel")) {
							Element textNode = navPointNode.element("text");
							String text = textNode.getText();
							directory.setDirectoryName(text);
						} else if (navPointNode.getName().equals("content")) {
							String href = navPointNode.attributeValue("src");
							directory.setDirectoryPath(href);

						}
					}
					book.getDirectoryList().add(directory);
				}

			}
			is.close();
		}

	}

	/**
	 * Returns the first directory whose EachPage list holds the page number, or null when none
	 * does. With chapter 0 holding pages 1–5 and chapter 1 pages 6–10, page 7 returns chapter 1.
	 */
	public Directory getHtmlUrlByIndex(int eachPage) {
		Directory directory = null;
		for (int i = 0; i < book.getDirectoryList().size(); i++) {
			for (int j = 0; j < book.getDirectoryList().get(i).getEachPageList().size(); j++) {
				if (book.getDirectoryList().get(i).getEachPageList().get(j).getPage() == eachPage) {
					directory = book.getDirectoryList().get(i);
					return directory;
				}

			}
		}

		return directory;
	}

}
