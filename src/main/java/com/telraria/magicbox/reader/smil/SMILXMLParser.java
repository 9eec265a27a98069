/*
 * Reads the body of a SMIL file into a flat list of timing entries, then lets callers walk, print
 * and post-process that list. parseSMILXMl hands each child of body to parseSMILElements, which
 * sets the type code (1 par, 2 seq, 3 text, 4 audio) and passes the entry to the recursive
 * getSMILElment to fill its child list. A call with isCurrentPage true starts a fresh list. A call
 * with false appends to the list and records where the appended entries begin, so one list can
 * hold two pages. setStopAudioVariable reads the finished list, so it runs after parsing.
 */
package com.telraria.magicbox.reader.smil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SMILXMLParser 
{
	
	/**
	 * Parsed top-level entries in document order, null until the first parse.
	 */
	private List<SMILElementTimeControl> smilTags;
	/**
	 * Is -1 until a page is parsed with isCurrentPage false, and again after a new current page.
	 * Otherwise it holds the index of that
	 * page's first entry.
	 */
	private int seconPageSMILIndex =-1;
	
	/**
	 * A missing file returns early and leaves the list and the index unchanged. Example: a current
	 * page that yields 12 entries, followed by a call with false, sets seconPageSMILIndex to 12,
	 * and the second page's entries start at index 12.
	 */
	public void parseSMILXMl(File smilFile,boolean isCurrentPage)
	{
		System.out.println("<-->smil SMILXMLParser parseSMILXMl ");
		if(!smilFile.exists())
			return;

		if(smilTags != null && isCurrentPage)
			smilTags = null;
				
		if(isCurrentPage) {
			smilTags = new ArrayList<SMILElementTimeControl>();
			seconPageSMILIndex = -1;
		} else {
			if(smilTags == null)
				smilTags = new ArrayList<SMILElementTimeControl>();
			
			seconPageSMILIndex = smilTags.size();
		}
		
		try 
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			try
			{
				// External entities are turned off where the parser supports it; a parser that
				// rejects the feature still parses with its defaults.
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e)
			{
				// feature not supported by this parser
			}
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			Document doc = dBuilder.parse(smilFile);
			doc.getDocumentElement().normalize();

			// Only the first body element is read, and each of its direct children becomes at most
			// one top-level entry; non-element children such as whitespace are skipped in
			// parseSMILElements.
			Node body = doc.getElementsByTagName("body").item(0);
			NodeList tagList = body.getChildNodes();

			int tagCount = tagList.getLength();

			for (int i = 0; i < tagCount; i++)
			{
				parseSMILElements(tagList.item(i));
			}
		} catch (SAXException e) 
		{
			// A parse failure is only printed, and entries added before it stay in the list.
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}

		System.out.println("<-->smil SMILXMLParser parseSMILXMl smilTags.size()"+smilTags.size());
		
	}
	
	/**
	 * Adds an entry to tagEvent for each par, seq, audio and text child of node, building nested
	 * par and seq subtrees fully before attaching them. Children are attached only when tagEvent
	 * reports type 1 or 2; for any other type they are built and not kept. Other tag names are
	 * skipped.
	 */
	private SMILElementTimeControl getSMILElment(SMILElementTimeControl tagEvent, Node node)
	{
		Element element;
		NodeList smilTagList = node.getChildNodes();
		int smilTagCount = smilTagList.getLength();

		for (int i = 0; i < smilTagCount; i++)
		{
			Node elemNode = smilTagList.item(i);

			if (elemNode.getNodeType() == Node.ELEMENT_NODE)
			{
				element = (Element) elemNode;

				String tagName = element.getNodeName();
				if (tagName.equalsIgnoreCase("par"))
				{
					// No setType is called on nested containers here, so whether their own
					// children are attached depends on the type their constructors give.
					if (tagEvent.getType() == 1)
						((ParTag) tagEvent).addEvent(getSMILElment(new ParTag(), elemNode));
					else if (tagEvent.getType() == 2)
						((SeqTag) tagEvent).addEvent(getSMILElment(new ParTag(), elemNode));

				} else if (tagName.equalsIgnoreCase("seq"))
				{
					if (tagEvent.getType() == 1)
						((ParTag) tagEvent).addEvent(getSMILElment(new SeqTag(), elemNode));
					else if (tagEvent.getType() == 2)
						((SeqTag) tagEvent).addEvent(getSMILElment(new SeqTag(), elemNode));

				} else if (tagName.equalsIgnoreCase("audio"))
				{
					AudioTag audioTag = new AudioTag();
					audioTag.setType((byte) 4);
					// getAttribute returns an empty string for a missing attribute, so absent clip
					// times or src arrive as "".
					audioTag.setBegin(element.getAttribute("clipBegin"));
					audioTag.setEnd(element.getAttribute("clipEnd"));
					audioTag.setPath(element.getAttribute("src"));
					if (tagEvent.getType() == 1)
						((ParTag) tagEvent).addEvent(audioTag);
					else if (tagEvent.getType() == 2)
						((SeqTag) tagEvent).addEvent(audioTag);

				} else if (tagName.equalsIgnoreCase("text"))
				{
					TextTag textTag = new TextTag();
					textTag.setType((byte) 3);
					
					try {
						// The span id is the second '#'-separated part of src, e.g.
						// "page1.xhtml#w12" gives "w12"; without a '#' index 1 is out of range and
						// the catch stores "".
						textTag.setSpanId(((Element) elemNode).getAttribute("src").split("#")[1]);
					} catch (Exception e) {
						textTag.setSpanId("");
						e.printStackTrace();
					}
					
					if (tagEvent.getType() == 1)
						((ParTag) tagEvent).addEvent(textTag);
					else if (tagEvent.getType() == 2)
						((SeqTag) tagEvent).addEvent(textTag);
				}
			}
		}
		
     return tagEvent;
	}
	
	private void parseSMILElements(Node node) 
	{
		Element element;
		
		if (node.getNodeType() == Node.ELEMENT_NODE)
		{
			element = (Element) node;

			String tagName = element.getNodeName();

			if (tagName.equalsIgnoreCase("par"))
			{
				ParTag parTag = new ParTag();
				parTag.setType((byte) 1);
				
				smilTags.add(getSMILElment(parTag, node));
			}else if(tagName.equalsIgnoreCase("seq"))
			{
				SeqTag seqTag = new SeqTag();
				seqTag.setType((byte) 2);
				
				smilTags.add(getSMILElment(seqTag, node));
			
			}else if(tagName.equalsIgnoreCase("text"))
			{
				TextTag textTag = new TextTag();
				textTag.setType((byte) 3);
				
				String[] srcParts = element.getAttribute("src").split("#");
				textTag.setSpanId(srcParts.length > 1 ? srcParts[1] : "");
			
				// Text and audio entries go through getSMILElment too, but their types 3 and 4
				// mean any children are not attached.
				smilTags.add(getSMILElment(textTag, node));
				 
			}else if(tagName.equalsIgnoreCase("audio"))
 			{
				AudioTag audioTag = new AudioTag();
				audioTag.setType((byte) 4);
				
				audioTag.setBegin(element.getAttribute("clipBegin"));
				audioTag.setEnd(element.getAttribute("clipEnd"));
				audioTag.setPath(element.getAttribute("src"));
			
				smilTags.add(getSMILElment(audioTag, node));
			}
		}
	}
	
	/**
	 * Prints every top-level entry to standard output by type code, recursing into containers; an
	 * unknown type prints nothing.
	 */
	public void showSMILData()
	{
		System.out.println("--->>>>SMIL TAGS DATA <<<<---"+smilTags.size());
		for(SMILElementTimeControl smilElmentData : smilTags)
		{
			switch(smilElmentData.getType())
			{
			 case 4:
				 AudioTag audioData = (AudioTag) smilElmentData;
				 System.out.println("-------------AUDIO----------------");
				 System.out.println("--->>>>audipath<<<<---"+audioData.getPath());
				 System.out.println("--->>>>clipBegin<<<<---"+audioData.getBeginTime());
				 System.out.println("--->>>>clipend<<<<---"+audioData.getEndTime());
				 break;

			 case 2:
				 System.out.println("-------------SEQ----------------");
				 showParSeqSMILElements(smilElmentData);
				 
				 break;
			 
			 case 1:
				 System.out.println("-------------PAR----------------");
				 showParSeqSMILElements(smilElmentData);
				 
				 break;
			 
			 case 3:
				 TextTag textData = (TextTag) smilElmentData;
				 System.out.println("-------------TEXT----------------");
				 System.out.println("--->>>>SPAN ID<<<<---"+textData.getSpanId());
				 System.out.println("--->>>>Begin<<<<---"+textData.getBeginTime());
				 System.out.println("--->>>>END<<<<---"+textData.getEndTime());
				 break;
			}
		}
		
		 
		
	}
	
	/**
	 * Nested containers are recursed into without a header line of their own; a type other than 1
	 * or 2 prints nothing.
	 */
	private void showParSeqSMILElements(SMILElementTimeControl element)
	{
		if(element.getType() == 1)
		{
			for(SMILElementTimeControl parSeqElement : ((ParTag) element).getEventList())
			{
				switch(parSeqElement.getType())
				{
				 case 4:
					 AudioTag audioData = (AudioTag) parSeqElement;
					 System.out.println("-------------AUDIO----------------");
					 System.out.println("--->>>>audipath<<<<---"+audioData.getPath());
					 System.out.println("--->>>>clipBegin<<<<---"+audioData.getBeginTime());
					 System.out.println("--->>>>clipend<<<<---"+audioData.getEndTime());
					 break;

				 case 2:
					 showParSeqSMILElements(parSeqElement);
					 break;
				 
				 case 1:
					 showParSeqSMILElements(parSeqElement);
					 break;
				 
				 case 3:
					 TextTag textData = (TextTag) parSeqElement;
					 System.out.println("-------------TEXT----------------");
					 System.out.println("--->>>>SPAN ID<<<<---"+textData.getSpanId());
					 System.out.println("--->>>>Begin<<<<---"+textData.getBeginTime());
					 System.out.println("--->>>>END<<<<---"+textData.getEndTime());
					 break;
				}
			}
		}else if(element.getType() == 2)
		{
			for(SMILElementTimeControl parSeqElement : ((SeqTag) element).getEventList())
			{
				switch(parSeqElement.getType())
				{
				 case 4:
					 AudioTag audioData = (AudioTag) parSeqElement;
					 System.out.println("-------------AUDIO----------------");
					 System.out.println("--->>>>audipath<<<<---"+audioData.getPath());
					 System.out.println("--->>>>clipBegin<<<<---"+audioData.getBeginTime());
					 System.out.println("--->>>>clipend<<<<---"+audioData.getEndTime());
					 break;

				 case 2:
					 showParSeqSMILElements(parSeqElement);
					 break;
				 
				 case 1:
					 showParSeqSMILElements(parSeqElement);
					 break;
				 
				 case 3:
					 TextTag textData = (TextTag) parSeqElement;
					 System.out.println("-------------TEXT----------------");
					 System.out.println("--->>>>SPAN ID<<<<---"+textData.getSpanId());
					 System.out.println("--->>>>Begin<<<<---"+textData.getBeginTime());
					 System.out.println("--->>>>END<<<<---"+textData.getEndTime());
					 break;
				}
			}
		}
	}
	
	/**
	 * -1 means no parse has created the list yet, as distinct from 0 for a parsed page with no
	 * entries.
	 */
	public int getSmilTagsSize()
	{
		if(smilTags == null)
			return -1;
		
		return smilTags.size();
	}
	
	public SMILElementTimeControl getSmilElement(int index)
	{
		return smilTags.get(index);
	}

	
	public int getSeconPageSMILIndex() {
		return seconPageSMILIndex;
	}
	
	/**
	 * Compares each adjacent pair (i, i+1) using the last audio child of each ParTag entry, and
	 * clears the stop flag of the left clip when the next clip begins exactly where it ends.
	 * Example: entry 3 ends at t and entry 4 begins at t, so entry 3's clip gets
	 * setToStopAudio(false). Non-ParTag entries yield null and are skipped.
	 */
	public void setStopAudioVariable()
	{
		
		if(smilTags==null)
		{
			return;
		}
		// An empty list gives -1, so the loop does not run.
		int smilDataCount = smilTags.size()-1;

		for (int i = 0; i <=smilDataCount; i++) {

			if( i < smilDataCount) {
					
					AudioTag smilTag = getAudioTagAtIndex(i);
				
					AudioTag smilTagNextElement = getAudioTagAtIndex(i + 1);
				
					// keep audio playing when the next clip continues where this one ends
					if (smilTag != null && smilTagNextElement != null) {
						if (smilTag.getEndTime() == smilTagNextElement.getBeginTime()) {
							smilTag.setToStopAudio(false);
						}
					}
				}
			}
		
	}
	
	/**
	 * Returns the last audio child of the ParTag entry at index, or null when the entry is not a
	 * ParTag or has none.
	 */
	private AudioTag getAudioTagAtIndex(int index)
	{
		AudioTag smilTag=null;
		SMILElementTimeControl smilsubElement = smilTags.get(index);
		if (!(smilsubElement instanceof ParTag))
			return null;
		ParTag smilTagElements = (ParTag) smilsubElement;
		// Only direct children are checked, so audio inside an inner par or seq is not found.
		for(SMILElementTimeControl parSeqElement :smilTagElements.getEventList() )
		{
			if(parSeqElement.getType() == 4)
				smilTag = (AudioTag) parSeqElement;
		}	
		
		return smilTag;
	}



}
