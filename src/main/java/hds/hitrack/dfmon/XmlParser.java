package hds.hitrack.dfmon;

import teltetix.TelteTixException;
import teltetix.XMLAttribute;
import teltetix.XMLAttributeList;
import teltetix.Xmlp;
import teltetix.XmlpCharactersEvent;
import teltetix.XmlpCommentEvent;
import teltetix.XmlpEndElementEvent;
import teltetix.XmlpEndPrefixMappingEvent;
import teltetix.XmlpErrorEvent;
import teltetix.XmlpEvalEntityEvent;
import teltetix.XmlpEventListener;
import teltetix.XmlpIgnorableWhitespaceEvent;
import teltetix.XmlpMetaEvent;
import teltetix.XmlpPIEvent;
import teltetix.XmlpSpecialSectionEvent;
import teltetix.XmlpStartElementEvent;
import teltetix.XmlpStartPrefixMappingEvent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.TooManyListenersException;

/**
 * Builds an XmlNode tree from Xmlp parser events. root is the first element; current is the
 * element still open.
 */
final class XmlParser implements XmlpEventListener
{
   private Xmlp xmlp;
   private boolean loaded;
   
   private XmlNode root;
   private XmlNode current;
   
   private XmlParser()
   {
   	root = null;
   	current = null;
   }
   
// Create parser from file contents:

   XmlParser(String fileName)
   {
   	root = null;
   	current = null;
   	// loaded is false when parsing failed or the file was missing, and root may then hold only
   	// part of the tree.
   	loaded = parseFile(fileName, false);
   }

// Create parser from file contents (optionally without reporting a missing file):

   XmlParser(String fileName, boolean optional)
   {
   	root = null;
   	current = null;
   	loaded = parseFile(fileName, optional);
   }

// Create parser from buffer data:

   XmlParser(byte[] buffer)
   {
   	root = null;
   	current = null;
   	loaded = parseBytes(buffer);
   }
   
// Parse buffered data:
   
   private boolean parseBytes(byte[] buffer)
   {
   	boolean success = false;
   	
   	try
   	{
	      xmlp = new Xmlp();
	      // The license key is set before any input is passed in.
	      xmlp.setRuntimeLicense(ConfigManager.buildKey(0));
	      xmlp.addXmlpEventListener(this);

	      // The bytes are decoded with the platform default charset.
	      xmlp.input(new String(buffer));
	      xmlp.flush();
	      success = true;
	   }
   	
   	catch (TooManyListenersException t)
   	{
   		Logger.log(90601, "TOO MANY XMLP LISTENERS");
   	}
   	
   	catch (TelteTixException t)
   	{
   		Logger.log(90605, "(buffer) TelteTix Exception: " + t);
   	}
   	
   	return(success);
   }
   
// Parse the file

   private boolean parseFile(String fileName, boolean optional)
   {
      FileReader f = null;
      BufferedReader b = null;
      boolean success = false;
      
      try
      {
      	xmlp = new Xmlp();
      	xmlp.setRuntimeLicense(ConfigManager.buildKey(0));
      	xmlp.addXmlpEventListener(this);

// Load file data into parser:

         f = new FileReader(fileName);
         b = new BufferedReader(f);        // no need to explicitly close b, since closing f will handle that
         String s;
         // readLine strips line endings, so a line break is passed to the parser after each line.
         while ((s = b.readLine()) != null)
            xmlp.input(s + "\n");
         xmlp.flush();
         
         f.close();
         success = true;                   // succeeded at loading the file
      }

      catch (InterruptedIOException ioError)
      {
      	// An interrupted read becomes a thread termination instead of a logged failure.
      	throw new ThreadTerminationException(true);
      }
      
      catch (TooManyListenersException t)
   	{
   		Logger.log(90601, "TOO MANY XMLP LISTENERS");
   	}
      
      catch (FileNotFoundException f1)
      {
      	// optional hides only the missing-file message; the result is still false.
      	if (!optional)
            Logger.log(90604, "FILE [" + fileName + "] NOT FOUND");
      }
      
      catch (TelteTixException t)
      {
         Logger.log(90605, "FILE [" + fileName + "] TelteTix Exception: " + t);
      }
      
      catch (IOException i)
      {
         Logger.log(90606, "IO EXCEPTION: " + i);
      }
      
      finally
      {
         if (f != null)
         {
            try
            {
               f.close();
            }
            catch (IOException c)
            {
            }
         }
      }
      
      return(success);
   }
   
// Return reference to the root node of the parsed document

   XmlNode getRoot()
   {
   	return(root);
   }
   
   boolean isLoaded()
   {
   	return(loaded);
   }
   
// XMLP event handlers:
   
   public void characters(XmlpCharactersEvent event)
   {
   	if (current != null)
   		current.dump(new String(event.text));
   }

   public void comment(XmlpCommentEvent event)
   {
   }

   public void endPrefixMapping(XmlpEndPrefixMappingEvent event)
   {
   }

   public void error(XmlpErrorEvent event) 
   {
   	// Error code 202 is dropped silently; every other parser error is logged.
   	if (event.errorCode == 202)
   		return;
       Logger.log(90602, "XML PARSER ERROR: [" + event.errorCode + "] " + event.description);
   }

   public void evalEntity(XmlpEvalEntityEvent event) 
   {
   }

   public void ignorableWhitespace(XmlpIgnorableWhitespaceEvent event)
   {
   }

   public void meta(XmlpMetaEvent event) 
   {
   }

   public void PI(XmlpPIEvent event) 
   {
   }

   public void specialSection(XmlpSpecialSectionEvent event) 
   {
   }

   public void startPrefixMapping(XmlpStartPrefixMappingEvent event)
   {
   }

// Handle the end of an element: step back up to the parent node
   
   public void endElement(XmlpEndElementEvent event)
   {
   	// When the root closes, current goes back to null, so character data after it is dropped.
   	current = current.parent;
   }
   
// Add a new child to the current node:
   
   public void startElement(XmlpStartElementEvent event) 
   {
// Create node to hold this element:

   	XmlNode node = new XmlNode(event.element);

// Set attributes for this node:

      XMLAttributeList list = xmlp.getXAttributes();
      // Attributes are read from the parser while the start event is being handled.
      node.initAttributes(list.size());
      for (int i = 0; i < list.size(); ++i)
      {
      	XMLAttribute attribute = list.item(i);
      	node.setAttribute(attribute.getName(), attribute.getValue());
      }
   
// The first node becomes the root; later nodes are grafted onto the current tree node:
      
      if (root == null)
      	root = node;
      
      else
      	current.addChild(node);
      
      // The root's parent is null, which endElement relies on to leave the tree.
      node.parent = current;
      current = node;
   }
}
