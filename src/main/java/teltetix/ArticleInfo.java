package teltetix;



public class ArticleInfo implements Cloneable {

public MiteRex.ArticleInfo data = null;



public ArticleInfo(){
  data = new MiteRex.ArticleInfo();
}



/**
 * Keeps inData itself; a null here makes every getter throw NullPointerException.
 */
public ArticleInfo(MiteRex.ArticleInfo inData){
  data = inData;
}



public int getArticleLines(){
  return data.h;
}



public int getArticleNumber(){
  return data.a;
}



public int getArticleSize(){
  return data.g;
}



public String getDate(){
  return data.d;
}



public String getFrom(){
  return data.c;
}



public String getMessageId(){
  return data.e;
}



public String getOtherHeaders(){
  return data.i;
}



public String getReferences(){
  return data.f;
}



public String getSubject(){
  return data.b;
}


/**
 * Wraps a clone of data, not data itself.
 */
public Object clone() throws CloneNotSupportedException{
  return new ArticleInfo((MiteRex.ArticleInfo)data.clone());
}

} // End ArticleInfo.java
