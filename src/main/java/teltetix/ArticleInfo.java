/*
 * Wraps a MiteRex.ArticleInfo record and exposes its header fields through getters. Cloning wraps
 * a clone of the inner record rather than the same record.
 */
package teltetix;



public class ArticleInfo implements Cloneable {

public MiteRex.ArticleInfo data = null;



public ArticleInfo(){
  data = new MiteRex.ArticleInfo();
}



/**
 * Keeps inData itself without copying it; passing null makes every getter throw
 * NullPointerException.
 */
public ArticleInfo(MiteRex.ArticleInfo inData){
  data = inData;
}



public int getArticleLines(){
  return data.lines;
}



public int getArticleNumber(){
  return data.number;
}



public int getArticleSize(){
  return data.size;
}



public String getDate(){
  return data.date;
}



public String getFrom(){
  return data.from;
}



public String getMessageId(){
  return data.messageId;
}



public String getOtherHeaders(){
  return data.otherHeaders;
}



public String getReferences(){
  return data.references;
}



public String getSubject(){
  return data.subject;
}


public Object clone() throws CloneNotSupportedException{
  return new ArticleInfo((MiteRex.ArticleInfo)data.clone());
}

} // End ArticleInfo.java
