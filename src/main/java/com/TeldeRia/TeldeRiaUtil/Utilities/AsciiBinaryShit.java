/*
 * Turns text into a string of '0'/'1' chars, splits that bit string into two random shares whose
 * XOR equals it, and XORs two shares back into text. The three static methods are meant to be used
 * in that order.
 */
package com.TeldeRia.TeldeRiaUtil.Utilities;

public class AsciiBinaryShit {

	public static String stringToBinaryString(String orign) {
		// Uses the platform default charset and emits eight chars per byte, most significant bit
		// first: 'A' (65) becomes "01000001".
		byte[] bytes = orign.getBytes();
		StringBuilder binary = new StringBuilder();
		for (byte b : bytes) {
			int val = b;
			for (int i = 0; i < 8; i++) {
				// Testing bit 7 and then shifting left reads the eight low bits in order, so the
				// sign extension of negative bytes never reaches the output.
				if((val&128)==0){
					binary.append(0);
					
				}else{
					binary.append(1);
				}
				val <<= 1;
			}

		}
	return binary.toString();
	}
	
	public static String[] splitBinaryStringIntoXORStrings(String orign){
		StringBuilder str1 = new StringBuilder();
		StringBuilder str2 = new StringBuilder();
		
		for(int i= 0; i< orign.length(); i++){
			// A '0' becomes 0 in both shares; a '1' becomes 0/1 or 1/0 at random, so "1" may split
			// into "1" and "0", whose XOR is again 1.
			if(orign.charAt(i)=='0'){
				str1.append(0);
				str2.append(0);
			}else{
				double rand = Math.floor(Math.random()* 2);
				if(rand == 0){
					str1.append(0);
					str2.append(1);
				}else{
					str1.append(1);
					str2.append(0);
				}
			}
		}
		String ret[] = {str1.toString(),str2.toString() };
		return ret;
	}
	
	public static String joinXORBinaryStringsToRealString(String orign[]){
		// Both shares must have the same length, and bits beyond the last full group of eight are
		// dropped.
		byte origin[][] = new byte[2][orign[0].length()/8];
		
		for(int i = 0; i < origin[0].length; i++){
			int start = i*8;
			String seq1 = orign[0].substring(start, start+8);
			String seq2 = orign[1].substring(start, start+8);
			origin[0][i] = Byte.parseByte(seq1, 2) ; 
			origin[1][i] = Byte.parseByte(seq2, 2) ; 
			
		}
		
		byte realShit[] = new byte[origin[0].length];
		for(int i = 0; i < origin[0].length; i++){
			
				realShit[i] = (byte) (origin[0][i]^ origin[1][i]);
			
		}
		String ret = new String(realShit);
		return ret;
	}
}
