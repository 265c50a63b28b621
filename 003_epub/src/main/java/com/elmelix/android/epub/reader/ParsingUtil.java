/*
 * Builds XML readers: dom4j documents for files read whole, and namespace-aware pull parsers that
 * read tag by tag. Each call makes a new reader, so none is shared.
 */
package com.elmelix.android.epub.reader;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 描述：解析器工具：dom4j读取NCX与章节，pull解析container与OPF
 */
public class ParsingUtil {

	/**
	 * Reads an XML file into a dom4j Document. A DOCTYPE's external DTD is not loaded.
	 */
	public Document dom4jRead(String path) throws DocumentException, SAXException {
		SAXReader reader = new SAXReader();
		// SAXReader passes this feature to its underlying parser; a parser that does not recognise
		// it throws a SAXException, which this method passes on.
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new File(path));
	}

	/**
	 * A namespace-aware pull parser, so prefixed OPF tags such as dc:title are named by their
	 * local name.
	 */
	public XmlPullParser pullReader() throws XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// The returned parser reads nothing until it is given input with setInput.
		return factory.newPullParser();
	}
}
