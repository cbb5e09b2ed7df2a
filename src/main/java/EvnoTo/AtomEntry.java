/*
 * Holds one Atom entry as a tree of ElementData nodes under root, and reads or writes its parts
 * through short paths such as "author/name" or "link@href". In these paths a slash steps into a
 * child element and an at sign names an attribute of the last element. Every setter goes through
 * setElementValue or setTypedAttribute, which create missing elements, prune emptied ones and set
 * dirty. getXml serializes the tree through writeTo and writeChildren only while dirty is set, and
 * otherwise returns the cached string. setXml replaces the tree by parsing and, for an entry
 * placed in a feed, swaps the new root into the feed.
 */
package EvnoTo;

import java.util.Vector;

public class AtomEntry extends RecordBase {

	public static final String CONTENT = "content";
	public static final String CONTENT_TYPE = "content@type";
	public static final String ID = "id";

	public static final String SOURCE = "source";
	public static final String TITLE = "title";
	public static final String TITLE_TYPE = "title@type";
	public static final String SUMMARY = "summary";
	public static final String SUMMARY_TYPE = "summary@type";
	public static final String PUBLISHED = "published";
	public static final String ISSUED = "issued";
	public static final String CREATED = "created";
	public static final String MODIFIED = "modified";
	public static final String UPDATED = "updated";
	
	public static final String AUTHOR_NAME = "author/name";
	public static final String AUTHOR_EMAIL = "author/email";
	public static final String AUTHOR_URI = "author/uri";
	public static final String CONTRIBUTOR_NAME = "contributor/name";
	public static final String CONTRIBUTOR_EMAIL = "contributor/email";
	public static final String CONTRIBUTOR_URI = "contributor/uri";
	public static final String LINK_REL = "link@rel";
	public static final String LINK_TYPE = "link@type";
	public static final String LINK_HREFLANG = "link@hreflang";
	public static final String LINK_TITLE = "link@title";
	public static final String LINK_LENGTH = "link@length";
	public static final String LINK_HREF = "link@href";
	public static final String CATEGORY_TERM = "category@term";
	public static final String CATEGORY_SCHEME = "category@scheme";
	public static final String CATEGORY_LABEL = "category@label";
	
	public static final String RIGHTS = "rights";
	public static final String RIGHTS_TYPE = "rights@type";
	
	/**
	 * Namespace given to every element that setElementValue creates, and the default namespace
	 * handed to the parser in setXml.
	 */
	public static final String ATOM_NS = "http://www.w3.org/2005/Atom/";
	public static final String COPYRIGHT = "copyright";
	  
	/**
	 * Type codes used when the matching type attribute is absent; 0 means text, and the setXxxType
	 * methods change them.
	 */
	private int defaultContentType = 0;
	private int defaultRightsType = 0;
	private int defaultSummaryType = 0;	
	private int defaultTitleType = 0;
	/**
	 * Index of this entry among the feed's children, -1 when it is not placed; setXml writes the
	 * reparsed root back into the feed at this index.
	 */
	public int position = -1;
	/**
	 * Entry element whose children hold all the values; every getter and setter path starts here.
	 */
	public ElementData root = null;
	public ElementData feed = null;

	// xmlCache holds the serialized entry
	// It gets updated lazily as needed

	public boolean dirty = true;
	private String xmlCache = "";
	/**
	 * NameEntry items that writeTo emits as xmlns declarations on the entry start tag.
	 */
	public Vector namespaces = new Vector();

	public AtomEntry(String title) {
		this(title, "", "");
	}

	public AtomEntry(String title, String content) {
		this(title, content, "");
	  }

	/**
	 * A setter given an empty string removes its element or leaves it absent, so new
	 * AtomEntry("t") ends up with only a title.
	 */
	public AtomEntry(String title, String content, String linkHref) {
		this(null, null, -1, "");
		this.setTitle(title);
		this.setContent(content);
		this.setLinkHref(linkHref);
	}

	public AtomEntry() {
		this(null, null, -1, "");
	}

	/**
	 * A null root gets a fresh entry element tied to feed. A non-empty xmlCache clears dirty, so
	 * getXml returns that string unchanged until a setter marks the entry dirty.
	 */
	public AtomEntry(ElementData root, ElementData feed, int position, String xmlCache) {
		super();
		if (root == null) {
			root = new ElementData(feed,"", "entry", "", "entry", new Vector(), new Vector(), -1, -1);
		}
		this.root = root;
		this.feed = feed;
		this.position = position;
		if (xmlCache.length() > 0) {
			this.dirty = false;
		}
		this.xmlCache = xmlCache;
	}
	
	/**
	 * Linear search by local name only; prefix and namespace are not compared, and the first match
	 * wins.
	 */
	private XmlAttribute findAttribute(Vector attrs, String attrName) {
		for (int i = 0; i < attrs.size(); i++) {
			if (((XmlAttribute) attrs.elementAt(i)).name.equals(attrName)) {
				return ((XmlAttribute) attrs.elementAt(i));
			}
		}
		return null;
	}

	/**
	 * Resolves a one-step path such as "title@type" and maps the attribute through parseTypeName,
	 * so "HTML" gives 1. It returns -1 when the element or the attribute is missing, which the
	 * getXxxType methods read as use the default. The path must contain an at sign.
	 */
	int readTypeAttribute(String path) {
		String target = "";
		ElementData element = this.root;
		String attrPart = path.substring(path.indexOf("@") + 1);
		
		target = path.substring(0, path.indexOf("@"));
		element = element.getChild(target);

		if (element != null) {
			if (findAttribute(element.attributes, attrPart) != null) {
				return this.parseTypeName(findAttribute(element.attributes, attrPart).value);
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	// read an element or attribute text value from the entry
	// path is a slash delimited path of attributes and elements
	// like this: authorName = this.readText("author/name");
    
	String readText(String path) {
		String[] pathParts = StringUtil.split(path, "/");
		String target = "";
		ElementData element = this.root;
		String attrPart = "";
		for (int i = 0; i < pathParts.length; i++) {
			target = pathParts[i];

			// An at sign at position 0 is not taken as an attribute marker. Any step may carry
			// one, but only the last attribute name found is kept, and it is read from the final
			// element.
			if (target.indexOf("@") > 0) {
				attrPart = target.substring(target.indexOf("@") + 1);
				target = target.substring(0, target.indexOf("@"));
			}

			element = element.getChild(target);
			if (element == null) {
				return "";
			}
		}
		// For "link@href" the loop has reached the link child with attrPart "href", so the
		// attribute value is returned; "author/name" has no attrPart and returns the text of the
		// name element. A missing step or attribute gives "".
		if (attrPart.length() > 0) {
			if (findAttribute(element.attributes, attrPart) == null) {
				return "";
			} else {
				return findAttribute(element.attributes, attrPart).value;
			}
		} else {
			return element.getText();
		}
	}

	public String getAuthorEmail() {
		return readText(AUTHOR_EMAIL);
	}

	public String getAuthorName() {
		return readText(AUTHOR_NAME);
	}

	public String getAuthorUri() {
		return readText(AUTHOR_URI);
	}

	public String getCategoryLabel() {
		return readText(CATEGORY_LABEL);
	}

	public String getCategoryScheme() {
		return readText(CATEGORY_SCHEME);
	}

	public String getCategoryTerm() {
		return readText(CATEGORY_TERM);
	}

	public String getContent() {
		return readText(CONTENT);
	}

	/**
	 * With no type attribute the default wins: if content has no type attribute and setContentType
	 * was never called, the result is 0.
	 */
	public int getContentType() {
		int typeValue = readTypeAttribute(CONTENT_TYPE);
		if (typeValue == -1) {
			return defaultContentType;
		} else {
			return typeValue;
		}
	}

	public String getContributorEmail() {
		return readText(CONTRIBUTOR_EMAIL);
	}

	public String getContributorName() {
		return readText(CONTRIBUTOR_NAME);
	}

	public String getContributorUri() {
		return readText(CONTRIBUTOR_URI);
	}

	public String getCopyright() {
		return readText(COPYRIGHT);
	}

	public String getCreated() {
		return readText(CREATED);
	}

	public String getId() {
		return readText(ID);
	}

	public String getIssued() {
		return readText(ISSUED);
	}

	public String getLinkHref() {
		return readText(LINK_HREF);
	}

	public String getLinkHreflang() {
		return readText(LINK_HREFLANG);
	}

	public String getLinkLength() {
		return readText(LINK_LENGTH);
	}

	public String getLinkRel() {
		return readText(LINK_REL);
	}

	public String getLinkTitle() {
		return readText(LINK_TITLE);
	}

	public String getLinkType() {
		return readText(LINK_TYPE);
	}

	public String getModified() {
		return readText(MODIFIED);
	}

	public String getPublished() {
		return readText(PUBLISHED);
	}

	public String getRights() {
		return readText(RIGHTS);
	}

	public int getRightsType() {
		int typeValue = readTypeAttribute(RIGHTS_TYPE);
		if (typeValue == -1) {
		  return defaultRightsType;
		} else {
		  return typeValue;
		}		
	}

	public String getSource() {
		return readText(SOURCE);
	}

	public String getSummary() {
		return readText(SUMMARY);
	}

	public int getSummaryType() {
		int typeValue = readTypeAttribute(SUMMARY_TYPE);
		if (typeValue == -1) {
			return defaultSummaryType;
		} else {
			return typeValue;
		}
	}

	public String getTitle() {
		return readText(TITLE);
	}

	public int getTitleType() {
		int typeValue = readTypeAttribute(TITLE_TYPE);
		if (typeValue == -1) {
			return defaultTitleType;
		} else {
			return typeValue;
		}
	}

	public String getUpdated() {
		return readText(UPDATED);
	}

	// write an element or attribute text value into the entry
	// path is a slash delimited path of attributes and elements
	// like this: this.setElementValue(AUTHOR_NAME, text);
    public void setAuthorEmail(String text) {
    	this.setElementValue(AUTHOR_EMAIL, text);
    }
    
    public void setAuthorName(String text) {
    	this.setElementValue(AUTHOR_NAME, text);
    }

    public void setAuthorUri(String text) {
    	this.setElementValue(AUTHOR_URI, text);
    }

    public void setCategoryLabel(String text) {
    	this.setElementValue(CATEGORY_LABEL, text);
    }

    public void setCategoryScheme(String text) {
    	this.setElementValue(CATEGORY_SCHEME, text);
    }

    public void setCategoryTerm(String text) {
    	this.setElementValue(CATEGORY_TERM, text);
    }

    /**
     * The content element must exist before setTypedAttribute can attach type to it.
     * getContentType is read before the write, so an existing type attribute, or the default from
     * setContentType, is kept. Empty text passes true, which drops the whole element.
     */
    public void setContent(String text) {
    	this.setElementValue(CONTENT, text);
    	this.setTypedAttribute(CONTENT_TYPE, this.getContentType(), (text.length() == 0));
    }

    /**
     * If no content element exists yet, the attribute is not written; the stored default is
     * applied later when setContent runs.
     */
    public void setContentType(int contentType) {
    	this.defaultContentType = contentType;
    	this.setTypedAttribute(CONTENT_TYPE, contentType, false);
    }

    public void setContributorEmail(String text) {
    	this.setElementValue(CONTRIBUTOR_EMAIL, text);
    }

    public void setContributorName(String text) {
    	this.setElementValue(CONTRIBUTOR_NAME, text);
    }

    public void setContributorUri(String text) {
    	this.setElementValue(CONTRIBUTOR_URI, text);
    }

    public void setCopyright(String text) {
    	this.setElementValue(COPYRIGHT, text);
    }

    public void setCreated(String text) {
    	this.setElementValue(CREATED, text);
    }

    public void setId(String text) {
    	this.setElementValue(ID, text);
    }

    public void setIssued(String text) {
    	this.setElementValue(ISSUED, text);
    }

    public void setLinkHref(String text) {
    	this.setElementValue(LINK_HREF, text);
    }

    public void setLinkHreflang(String text) {
    	this.setElementValue(LINK_HREFLANG, text);
    }

    public void setLinkLength(String text) {
    	this.setElementValue(LINK_LENGTH, text);
    }

    public void setLinkRel(String text) {
    	this.setElementValue(LINK_REL, text);
    }

    public void setLinkTitle(String text) {
    	this.setElementValue(LINK_TITLE, text);
    }

    public void setLinkType(String text) {
    	this.setElementValue(LINK_TYPE, text);
    }

    public void setModified(String text) {
    	this.setElementValue(MODIFIED, text);
    }

    public void setPublished(String text) {
    	this.setElementValue(PUBLISHED, text);
    }

    public void setRights(String text) {
    	this.setElementValue(RIGHTS, text);
    	this.setTypedAttribute(RIGHTS_TYPE, this.getRightsType(), (text.length() == 0));
    }

    public void setRightsType(int contentType) {
    	this.defaultRightsType = contentType;
    	this.setTypedAttribute(RIGHTS_TYPE, contentType, false);
    }

    public void setSource(String text) {
    	this.setElementValue(SOURCE, text);
    }

    public void setSummary(String text) {
    	this.setElementValue(SUMMARY, text);
    	this.setTypedAttribute(SUMMARY_TYPE, this.getSummaryType(), (text.length() == 0));
    }

    public void setSummaryType(int summaryType) {
    	this.defaultSummaryType = summaryType;
    	this.setTypedAttribute(SUMMARY_TYPE, summaryType, false);
    }

    public void setTitle(String text) {
    	this.setElementValue(TITLE, text);
    	this.setTypedAttribute(TITLE_TYPE, this.getTitleType(), (text.length() == 0));
    }

    public void setTitleType(int titleType) {
    	this.defaultTitleType = titleType;
    	this.setTypedAttribute(TITLE_TYPE, titleType, false);
    }

    public void setUpdated(String text) {
    	this.setElementValue(UPDATED, text);
    }

	/**
	 * Splits "summary@type" into element "summary" and attribute "type", works only on a direct
	 * child of root, and writes the name from typeName, so 2 becomes "xhtml". With deleteElement
	 * true the child is removed first, so the lookup finds nothing and the method returns without
	 * setting dirty.
	 */
	void setTypedAttribute(String path, int value, boolean deleteElement) {
		String target = "";
		ElementData element = this.root;
		String attrPart = path.substring(path.indexOf("@") + 1);
		target = path.substring(0, path.indexOf("@"));

		if (deleteElement) {
			this.root.removeChildNamed(target);
		}
		
		element = element.getChild(target);
		if (element == null) {
			return;
		}
		XmlAttribute attr = findAttribute(element.attributes, attrPart);
		if (attr == null) {
			attr = new XmlAttribute(attrPart, "", "", typeName(value));			
			element.attributes.add(attr);
		} else {
			attr.value = typeName(value);
		}
		this.dirty = true;
	}

	void setElementValue(String path, String value) {
		// An empty value deletes instead of storing, so no element with empty text is kept.
		if (value.length() == 0) {
			this.removeElement(path);
			return;
		}
		String[] pathParts = StringUtil.split(path, "/");
		String target = "";
		ElementData element = this.root;
		String attrPart = "";
		for (int i = 0; i < pathParts.length; i++) {
			target = pathParts[i];

			if (target.indexOf("@") > 0) {
				attrPart = target.substring(target.indexOf("@") + 1);
				target = target.substring(0, target.indexOf("@"));
			}

			// Missing steps are created along the way, so setting an author name on an entry
			// without an author adds author and then name below it.
			if (element.getChild(target) != null) {
				element = element.getChild(target);
			} else {
				ElementData el = new ElementData();
				el.setName("", target, ATOM_NS);
				element.addChild(el);
				element = element.getChild(target);
			}
		}
		// For an attribute path the element text is left alone; only the attribute is added or
		// overwritten.
		if (attrPart.length() > 0) {
			XmlAttribute attr = findAttribute(element.attributes, attrPart);			
			if (attr == null) {
				attr = new XmlAttribute(attrPart, "", "", value);  
				element.attributes.add(attr);
			} else {
				attr.value = value;
			}
			this.dirty = true;
			return;
		}

		element.setText(value);
		this.dirty = true;
	}

	private void removeElement(String path) {
		String[] pathParts = StringUtil.split(path, "/");
		ElementData element = this.root;
		String attrPart = "";
		for (int i = 0; i < pathParts.length; i++) {
			String target = pathParts[i];
			if (target.indexOf("@") > 0) {
				attrPart = target.substring(target.indexOf("@") + 1);
				target = target.substring(0, target.indexOf("@"));
			}			
			// Removing a path that does not exist returns before dirty is touched, so the cache
			// stays valid.
			if (element.getChild(target) == null) {
				return;
			}
			element = element.getChild(target);
		}
		if (attrPart.length() > 0) {
			XmlAttribute attr = findAttribute(element.attributes, attrPart);
			if (attr == null) {
				return;  // it's already gone
			}
			element.attributes.remove(attr);
		}
		// loop to prune empty elements and attribute-only element chains from last to first
		for (int i = pathParts.length - 1; i >= 0 && element.childCount == 0 && (element.attributes.size() == 0 || hasOnlyTypeAttributes(element.attributes)); i--) {
			ElementData child = element;
			element = element.parent;
			element.removeChild(child);
		}
		this.dirty = true;
	}

	/**
	 * Also true for an empty vector, so an element with no attributes counts as prunable.
	 */
	private boolean hasOnlyTypeAttributes(Vector v) {
		boolean hasOnlyType = true;
		for (int i = 0; i < v.size(); i++) {
			if (!((XmlAttribute)v.get(i)).name.equals("type")) {
				hasOnlyType = false;
			}
		}
		return hasOnlyType;
	}
 
	public String getXml() {
		// An entry with no child elements serializes to "" and the cache is neither read nor
		// changed.
		if (this.root == null || this.root.childCount == 0) {
			return "";
		}
		if (this.dirty) {
			ByteBuilder bb = new ByteBuilder();
			this.writeTo(bb);
			this.xmlCache = bb.getText();
		}
		this.dirty = false;
		return this.xmlCache;
	}

	// xmlValue should be a unicode string
	// The dirty bit is set to false to ensure it isn't overwritten by getXml
	
	public void setXml(String xmlValue) {
		// The parser builds rootElement from the text; the previous tree is dropped, not merged.
		XmlParser parser = new XmlParser(this, new Object());
		parser.setDefaultNamespace(ATOM_NS);
		parser.parse(xmlValue, true, false);
		// For an entry inside a feed, the feed's child at position is replaced, so the feed and
		// this entry share the new root.
		if (this.position > -1) {
			this.feed.setChildAt(parser.rootElement, this.position);
		}
		this.root = parser.rootElement;
		this.xmlCache = xmlValue;
		this.dirty = false;
	}

	/**
	 * Writes its own entry start tag from the namespaces vector, not from root's name and
	 * attributes, then writes root's children one tab deeper. Inside a feed each line gets one
	 * extra tab and no declaration is written.
	 */
	public void writeTo(ByteBuilder bb) {
		String indent = "";
		// the XML declaration is only written for entries without a feed
	  if (this.feed == null) {
	      bb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		} else {
			indent = "\t";
		}
	    bb.append("\r\n" + indent + "<entry");
	    for (int i = 0; i < namespaces.size(); i++) {
	      NameEntry ns = (NameEntry) namespaces.get(i);
	      bb.append(" xmlns");
	      // The prefix "xmlns" stands for the default namespace and is written as a bare
	      // xmlns="uri"; any other prefix p gives xmlns:p="uri".
	      if (!ns.prefix.equals("xmlns")) {
	    	  bb.append(":");
	          bb.append(ns.prefix);
	      }
	      bb.append("=\"");
	      bb.append(ns.uri);
	      bb.append("\"");
	    }
	    bb.append(">");
	    writeChildren(this.root, bb, indent + "\t");
	    // make sure the last element is ended properly too
	    bb.append("\r\n" + indent + "</entry>");      
	  }

	  /**
	   * Recursive, with each child starting on a new CRLF line at the given indent and attribute
	   * values escaped with quotes. An element with neither children nor text self-closes. One
	   * with children gets nested output and a closing tag on its own line. One with only text
	   * keeps its text and closing tag on the start line. When children exist, text is not
	   * written.
	   */
	  void writeChildren(ElementData el, ByteBuilder bb, String indent) {
	    for (int i = 0; i < el.childCount; i++) {
	    	ElementData c = el.getChildAt(i);
		      bb.append("\r\n" + indent + "<" + c.getName());
		      for (int j = 0; j < c.attributes.size(); j++) {
		        XmlAttribute a = (XmlAttribute) c.attributes.elementAt(j);
		        String attrName = a.name;		        
		        if (a.prefix.length() > 0) {
		        	attrName = a.prefix + ":" + a.name;
		        }
		        bb.append(" " + attrName + "=" + "\"" + escapeXml(a.value, true) + "\"");
		      }
		      if (c.childCount == 0 && c.getText().length() == 0) {
		    	  bb.append("/>");
		      } else {
		        bb.append(">");
		        if (c.childCount > 0) {
		          writeChildren(c, bb, indent + "\t");
		          bb.append("\r\n" + indent + "</" + c.getName() + ">");
		        } else if (c.getText().length() > 0){
		          writeContent(c, bb);
		          bb.append("</" + c.getName() + ">");
		        }
		      }
	    }
	  }

	  // output contents respecting the type attribute
	  
	  private void writeContent(ElementData element, ByteBuilder bb) {
		if (findAttribute(element.attributes, "type") == null) {
			bb.append(escapeXml(element.getText(), false));			
		} else {
			String t = findAttribute(element.attributes, "type").value;
		    // A type of "text", "html" or any unrecognised name takes the escaping branch, since
		    // parseTypeName maps unknown names to 0.
		    switch (this.parseTypeName(t)) {
		      case 0:
		      case 1:
		    	  bb.append(this.escapeXml(element.getText(), false));
		    	  break;
		      case 2:

		        // ensure the div
		        
		    	String content = element.getText();
		        // xhtml text goes out unescaped and is wrapped in an XHTML div unless "div"
		        // appears with no ">" before it. "<p>a</p>" has no "div" and is wrapped.
		        // "<div>a</div>" has ">" at 4 after "div" at 1 and is left alone. "<p>div</p>" has
		        // ">" at 2 before "div" at 3 and is wrapped.
		        if ((content.indexOf("div") < 0) || (content.indexOf(">") < content.indexOf("div"))) {
		          content = "<div xmlns=\"http://www.w3.org/1999/xhtml\">" + content + "</div>";
		        }
		        bb.append(content);
		        break;
		      default:
		    	  bb.append(element.getText());
		      }
		}
	  }

      /**
       * Escapes <, > and & always, and the double quote only when escapeQuote is true, as for
       * attribute values. So a<b "c" gives a&lt;b "c" as text and a&lt;b &quot;c&quot; as an
       * attribute. Apostrophes pass through.
       */
      private static String escapeXml(String content, boolean escapeQuote) {

          StringBuffer b = new StringBuffer();
          for (int i = 0; i < content.length(); i++) {
              char c = content.charAt(i);
              switch (c) {
              case '"':
                  if (escapeQuote) {
                      b.append("&quot;");
                  } else {
                      b.append(c);
                  }
                  break;
              case '<':
                  b.append("&lt;");
                  break;
              case '>':
                  b.append("&gt;");
                  break;
              case '&':
                  b.append("&amp;");
                  break;
              default:
                  b.append(c);
              }
          }
          return b.toString();
      }

	  // 0 = text, 1 = html, 2 = xhtml
	  private String typeName(int t) {
	    // Any code other than 0, 1 or 2 yields "", which parseTypeName later reads back as 0.
	    switch (t) {
	      case 0 :
	        return "text";
	      case 1 :
	        return "html";
	      case 2 :
	        return "xhtml";
	    }
	    return ""; 
	  }

	  /**
	   * Case-insensitive; anything other than html or xhtml, "" included, maps to 0, so the result
	   * is always 0, 1 or 2.
	   */
	  private int parseTypeName(String t) {
	    if (t.equalsIgnoreCase("html")) {
	      return 1;
	    } else if (t.equalsIgnoreCase("xhtml")) {
	      return 2;
	    } else {
	      return 0;
	    }
	  }

	  public Object clone() throws CloneNotSupportedException {
		  return super.clone();
	  }
    
}
