/*
 * Loads eighteen black and eighteen white glyph bitmaps from drawable resources and maps a
 * one-character string to the matching glyph. getOb creates the single instance on first use, and
 * its constructor decodes every resource into two static lists. Both lists use the same order, so
 * one index selects the same symbol in either colour. numToBitmap turns the character into that
 * index and picks a list by colour. getBitmapHeight reads the lists directly, so getOb has to have
 * run first.
 */
package com.welvivel.fishfinder.godio.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvivel.fishfinder.godio.R;

import java.util.ArrayList;

public class NumImgMg {
	/**
	 * Created on the first getOb call; later calls return the same object.
	 */
	private static NumImgMg instance = null;
	/**
	 * Black glyphs in index order: positions 0 to 9 hold the digits "0" to "9", and positions 10
	 * to 17 hold the symbol glyphs that numToBitmap maps to those indexes.
	 */
	private static ArrayList<Bitmap>bList = new ArrayList<Bitmap>();
	/**
	 * White glyphs in exactly the same index order as bList, so an index means the same symbol in
	 * both lists.
	 */
	private static ArrayList<Bitmap>wList = new ArrayList<Bitmap>();

	/**
	 * The first call decodes all 36 resources through ContextUtil.getContext(), so a context must
	 * already be available or the constructor throws a NullPointerException.
	 */
	public static NumImgMg getOb() {
		if (instance == null) {
			instance = new NumImgMg();
		}
		return instance;
	}

	/**
	 * Each construction appends to the static lists; getOb constructs only once, so the lists hold
	 * 18 entries each.
	 */
	public NumImgMg() {
		Bitmap bmp;
		//black
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.b_a);
		bList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.b_b);
		bList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.b_c);
		bList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.b_d);
		bList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.b_e);
		bList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.b_f);
		bList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.b_g);
		bList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.b_h);
		bList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.b_i);
		bList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.b_j);
		bList.add(bmp);

		// After the ten digits come eight symbol glyphs at indexes 10 to 17.
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.b_o);
		bList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.b_oc);
		bList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.b_of);
		bList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.b_ft);
		bList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.b_m);
		bList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.b_v);
		bList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.b_s);
		bList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.b_k);
		bList.add(bmp);
		//white
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.w_a);
		wList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.w_b);
		wList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.w_c);
		wList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.w_d);
		wList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.w_e);
		wList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.w_f);
		wList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.w_g);
		wList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.w_h);
		wList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.w_i);
		wList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.w_j);
		wList.add(bmp);

		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.w_o);
		wList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.w_oc);
		wList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.w_of);
		wList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.w_ft);
		wList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.w_m);
		wList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.w_v);
		wList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.w_s);
		wList.add(bmp);
		bmp=BitmapFactory.decodeResource(ContextUtil.getContext().getResources(),R.drawable.w_k);
		wList.add(bmp);
	}

	/**
	 * @param isBlack
	 *            黑色数字还是白色数字
	 */
	public Bitmap numToBitmap(String data, boolean isBlack) {
		// Compares the whole string, so only an exact one-character match is accepted. For
		// example, "7" gives 7, "%" gives 16 and "-" gives 17, while "12" or "" falls through to
		// null. A null data throws on data.equals.
		int res = 0;
		if (data.equals("0")) {
			res = 0;
		} else if (data.equals("1")) {
			res = 1;
		} else if (data.equals("2")) {
			res = 2;
		} else if (data.equals("3")) {
			res = 3;
		} else if (data.equals("4")) {
			res = 4;
		} else if (data.equals("5")) {
			res = 5;
		} else if (data.equals("6")) {
			res = 6;
		} else if (data.equals("7")) {
			res = 7;
		} else if (data.equals("8")) {
			res = 8;
		} else if (data.equals("9")) {
			res = 9;
		} else if (data.equals(",")) {
			// Comma and decimal point share index 10 and draw the same glyph.
			res = 10;// 标点,
		} else if (data.equals(".")) {
			res = 10;// 小数点
		} else if (data.equals("℃")) {
			res = 11;
		} else if (data.equals("℉")) {
			res = 12;
		} else if (data.equals("F")) {
			res = 13;
		} else if (data.equals("M")) {
			res = 14;
		} else if (data.equals("v")) {
			res = 15;
		} else if (data.equals("%")) {
			res = 16;
		} else if (data.equals("-")) {
			res = 17;
		}else {
			// Any character not listed yields null, so callers must skip or handle it.
			return null;
		}
		if (isBlack) {
			// The size check returns null instead of throwing when the list holds fewer entries
			// than the index needs.
			if (res < bList.size()) {
				return bList.get(res);
			}
		} else {
			if (res < wList.size()) {
				return wList.get(res);
			}
		}
		return null;
	}


	/**
	 * Returns the height of the black "0" glyph. It throws IndexOutOfBoundsException if no
	 * instance has filled bList yet.
	 */
	public static int getBitmapHeight() {
		return bList.get(0).getHeight();
	}
}
