/*
 * Turns text into a string of two-character codes and back, using each character's 1-based
 * position in the letters table. encrypt maps every character on its own and concatenates the
 * codes. decrypt reads its input two characters at a time and looks each position back up, so it
 * restores text only when given output of encrypt.
 */
package com.dalvevex.arbstandard;

public class ArbTextAES {
	private static String[] letters = {
		"9","1","8","0","7","3","2","5","6","4"
	   ,"o","M","h","Q","R","q","S","T","s","W"
	   ,"w","x","y","z","Y","a","H","N","U","b"
	   ,"G","Z","I","c","A","d","J","L","p","P"
	   ,"e","f","g","X","K","i","j","r","F","k"
	   ,"l","m","n","D","V","E","t","O","B","u"
	   ,"v","C"
		};
	   // Maps one character to its two-digit position in letters; unknown characters are doubled
	   private static String ConvertStrToNum(String myStr){
		   String vRes = "";
		   for (int i = 0; i < letters.length; i++) 
		   {
			    if (myStr.equals(letters[i])) 
			    {
			        // Positions run from 1 to 62, and those below 10 get a leading zero, so every
			        // code is two characters; a character not in the table is written twice, e.g.
			        // a space becomes two spaces.
			        int vInstr = i + 1;
			        if (vInstr >= 10) 
			          vRes = Integer.toString(vInstr);
			        else 
				      vRes = "0" + Integer.toString(vInstr);
		        	return vRes;
			    }
		   }
		   vRes = myStr + myStr;
		   return vRes;
		}
	   
	   private static int StrToInt(String paramStr,int mDeff) {
			int vRes = mDeff;
			try {			
			    vRes  = Integer.parseInt(paramStr.trim());
			} catch(Exception e) {
				ArbGlobal.addError("Error ArbStandard 017", e);
			}	
	 		return vRes;
		}
	   private static String ConvertNumToStr(String mNum){
		   String vRes = "";
		    // A doubled character does not parse, so StrToInt logs an error and returns 0, and the
		    // first character of the pair is returned; "00" also parses to 0 and gives "0".
		    int vNum = StrToInt(mNum, 0) ;
		    if (vNum != 0)
		    {
		    	vRes = letters[vNum - 1];
		    }   
		    else 
		    	vRes = mNum.substring(0, 1);
		    return vRes;
		}
	   public static String encrypt(String mstr){
		   String mystr = "" ;
		   for (int i = 0 ; i < mstr.length();i++ ) 
            mystr = mystr + ConvertStrToNum(mstr.substring(i, i+1));
		   return mystr;
	   }
	   public static String decrypt(String mstr){
		   String mystr = "" ;
		   int mylen = mstr.length() ;
		   // The input length must be even, or the last substring runs past the end; a pair above
		   // 62 would index past letters.
		   for (int i = 0 ; i < mylen ; i += 2) 
            mystr = mystr + ConvertNumToStr(mstr.substring(i, i+2));
		   return mystr;
	   }
}
