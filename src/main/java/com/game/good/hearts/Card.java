/*
 * Holds one playing card as a key, suit, rank and reverse flag. It compares cards by key, by suit
 * and rank, by colour and by rank order, and offers a comma-separated text form. getDataString
 * writes "key,suit,rank,r" with r as 0 or 1, and setDataString reads the same format back, so the
 * two round-trip.
 */
package com.game.good.hearts;

import java.io.Serializable;

public class Card implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	//牌組存在記憶體的樣子
	//索引值 key
	//花色 suit 方塊(diamond)、梅花(club)、紅心(heart)、黑桃(spade)
	//數值 rank 1~13
	public static final int SUIT_NONE = 0;
	/**
	 * Suits are coded 1 to 4, and BrainLv2 uses suit - 1 as an array index. JOKER is stored in
	 * both suit and rank.
	 */
	public static final int SUIT_SPADE = 1;
	public static final int SUIT_HEART = 2;
	public static final int SUIT_DIAMOND = 3;
	public static final int SUIT_CLUB = 4;
	public static final int JOKER = -1;
	int key;//索引值
	int suit;//花色
	int rank;//數值
	boolean reverse;//反向顯示
	
	/**
	 * All fields are primitives, so the shallow super.clone gives an independent copy; the catch
	 * cannot be reached while the class implements Cloneable.
	 */
	@Override
	public Card clone(){
		try {
			return (Card)super.clone();
		} catch (CloneNotSupportedException e) { 
			return null;
		}
	}
	
	public void setKey(int key){
		this.key=key;
		return;
	}
	
	public void setSuit(int suit){
		this.suit=suit;
		return;
	}
	
	public void setRank(int rank){
		this.rank=rank;
		return;
	}
	
	public void setReverse(boolean reverse){
		this.reverse=reverse;
		return;
	}
	
	public int getKey(){
		return this.key;
	}
	
	public int getSuit(){
		return this.suit;
	}
	
	public int getRank(){
		return this.rank;
	}
	
	public boolean getReverse(){
		return this.reverse;
	}
	
	public void setJoker(){
		suit = rank = JOKER;
		return;
	}
	
	public boolean isJoker(){
		if(suit == JOKER && rank == JOKER)
			return true;
		else
			return false;
	}
	
	public void copy(Card card){
		this.key = card.getKey();
		this.suit = card.getSuit();
		this.rank = card.getRank();
		this.reverse = card.getReverse();
		return;
	}
	
	/**
	 * Compares key only, while equalValue compares suit and rank and ignores key and reverse.
	 */
	public boolean equalKey(Card card){
		if(card.getKey()==this.getKey())
			return true;
		return false;
	}
	
	public boolean equalValue(Card card){
		if(card.getSuit()==this.getSuit() &&
				card.getRank()==this.getRank())
			return true;
		return false;
	}
	
	public boolean equalSuitAndRank(int suit, int rank) {
		if(suit == this.suit && rank == this.rank)
			return true;
		return false;
	}
	
	public boolean isSameSuit(Card otherCard){
		if(otherCard.getSuit() == this.getSuit())
			return true;
		else
			return false;
	}
	
	public boolean isSameColor(Card otherCard) {
		return !isAltColor(otherCard);
	}
	
	public boolean isFaceCard() {
		if(rank == 11 || rank == 12 || rank == 13)
			return true;
		return false;
	}
	
	/**
	 * Two jokers are not alternate colours. If the other card is a spade or club, returns true
	 * when this card is a heart or diamond. Any other suit on the other card, including a lone
	 * joker, takes the else branch, so a joker against a spade counts as alternate.
	 */
	public boolean isAltColor(Card otherCard){
		if(otherCard.getRank() == JOKER && this.getRank() == JOKER)
			return false;
		if(otherCard.getSuit() == SUIT_SPADE ||
		   otherCard.getSuit() == SUIT_CLUB){
			if(this.getSuit() == SUIT_HEART ||
			   this.getSuit() == SUIT_DIAMOND)
				return true;
		}
		else {
			if(this.getSuit() == SUIT_SPADE ||
			   this.getSuit() == SUIT_CLUB)
				return true;
		}
		return false;
	}
	
	public boolean isSameRank(Card otherCard){
		if(otherCard.getRank() == this.getRank())
			return true;
		else
			return false;
	}
	
	/**
	 * True only when this rank is exactly one higher; there is no wrap, so an ace (1) never
	 * follows a king (13).
	 */
	public boolean isNextRank(Card otherCard){
		if((otherCard.getRank()+1) == this.getRank())
			return true;
		else
			return false;
	}
	
	public String getDataString(){
		int reverse;
		if(this.reverse == false)
			reverse = 0;
		else
			reverse = 1;
		return key + "," + suit + "," + rank + "," + reverse;
	}
	
	/**
	 * Needs at least four comma-separated integers, or it throws ArrayIndexOutOfBoundsException. A
	 * fourth field other than 1 means not reversed.
	 */
	public void setDataString(String str) throws NumberFormatException{
		String[] token = str.split(",");
		key = Integer.parseInt(token[0]);
		suit = Integer.parseInt(token[1]);
		rank = Integer.parseInt(token[2]);
		if(Integer.parseInt(token[3]) == 1)
			reverse = true;
		else
			reverse = false;
	}
	
	/**
	 * Reads only the first three fields and takes the flag from the argument.
	 */
	public void setDataStringWithReverse(String str, boolean reverse) throws NumberFormatException{
		String[] token = str.split(",");
		key = Integer.parseInt(token[0]);
		suit = Integer.parseInt(token[1]);
		rank = Integer.parseInt(token[2]);
		this.reverse = reverse;
	}
}
