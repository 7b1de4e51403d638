package com.galnenia.iruna_alpha.input;

import android.graphics.Color;
import android.os.Build;

import com.galnenia.iruna_alpha.ISFramework;

import java.nio.charset.Charset;
import java.text.Normalizer;

/**
 * Soft-keyboard text input for the game's screens, and the text checks and conversions applied to
 * what players type.
 *
 * Input: open shows an edit view over the game (SoftInputShower); an editor action keeps the typed
 * text and the back key drops it (EditorActionListener, InputEditText). The screen polls until the
 * input is done, then takes the text once.
 */
public final class StringUtil {
   private static final Charset TEXT_CHARSET = Charset.forName("UTF-8");
   /** Device models whose input view is drawn transparent and half height. */
   static final String[] smallModels = new String[0];

   static InputEditText editText;
   static String pendingText = "";
   static boolean keyPressed = false;
   static boolean halfHeight = false;
   private static boolean inputShowing = false;
   private static boolean inputClosed = false;

   private StringUtil() {
   }

   // ---- soft keyboard

   /**
    * Shows the keyboard with text. Mode 1 (chat, mail) is followed by the length limit and the text
    * colour; mode 0 (names, numbers) by the Android input type (1 text, 2 number) and the length limit.
    */
   public static void openInput(String text, int mode, int first, int second) {
      resetInput();
      inputShowing = true;
      if (mode == 1) {
         ISFramework.getInstance().runOnUiThread(new SoftInputShower(first, second, text, 1));
      } else {
         ISFramework.getInstance().runOnUiThread(new SoftInputShower(second, Color.WHITE, text, first));
      }
   }

   public static void openTextInput(String text, int mode, int first, int second) { openInput(text, mode, first, second); }
   public static void showInput(String text, int mode, int first, int second) { openInput(text, mode, first, second); }
   public static void openKeyboard(String text, int mode, int first, int second) { openInput(text, mode, first, second); }
   public static void startInput(String text, int mode, int first, int second) { openInput(text, mode, first, second); }
   public static void showChatInput(String text, int mode, int first, int second) { openInput(text, mode, first, second); }

   /** True once the keyboard was closed, until the text is taken. */
   public static boolean isInputDone() {
      return inputClosed;
   }

   public static boolean isInputFinished() { return isInputDone(); }
   public static boolean hasResult() { return isInputDone(); }
   public static boolean isInputReady() { return isInputDone(); }
   public static boolean isReady() { return isInputDone(); }
   public static boolean isFinished() { return isInputDone(); }
   public static boolean hasInput() { return isInputDone(); }

   /** The text typed (empty after back); taking it ends the done state. */
   public static String getInputText() {
      inputClosed = false;
      return pendingText;
   }

   public static String getResult() { return getInputText(); }
   public static String getInput() { return getInputText(); }
   public static String takeInputResult() { return getInputText(); }

   public static boolean isKeyboardVisible() {
      return inputShowing;
   }

   public static boolean isInputActive() { return isKeyboardVisible(); }

   static void setInputShowing(boolean showing) {
      inputShowing = showing;
   }

   static void setInputClosed(boolean closed) {
      inputClosed = closed;
   }

   static void hideInput() {
      inputShowing = false;
   }

   public static void resetInput() {
      pendingText = "";
      inputClosed = false;
   }

   public static void reset() {
      resetInput();
      keyPressed = false;
   }

   public static void init() { reset(); }

   static String getDeviceModel() {
      return Build.MODEL;
   }

   // ---- checks of typed text

   /**
    * Removes what the game's text cannot carry: control characters (line breaks included) and
    * characters outside the basic plane (emoji and the like). Mode 1, used first on free text,
    * also trims the spaces at both ends. A name is valid when this leaves it unchanged.
    */
   public static String filterText(String text, int mode) {
      StringBuilder builder = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (!Character.isISOControl(c) && !Character.isSurrogate(c)) {
            builder.append(c);
         }
      }
      return mode == 1 ? builder.toString().trim() : builder.toString();
   }

   public static String normalize(String text, int mode) { return filterText(text, mode); }
   public static String convertText(String text, int mode) { return filterText(text, mode); }
   public static String formatText(String text, int mode) { return filterText(text, mode); }
   public static String trimLines(String text, int mode) { return filterText(text, mode); }
   public static String wrap(String text, int mode) { return filterText(text, mode); }
   public static String maskNgWords(String text, int mode) { return filterText(text, mode); }
   public static String limitLength(String text, int mode) { return filterText(text, mode); }
   public static String convertKana(String text, int mode) { return filterText(text, mode); }
   public static String stripInvalid(String text, int mode) { return filterText(text, mode); }
   public static String stripWhitespace(String text, int mode) { return filterText(text, mode); }
   public static String extractValid(String text, int mode) { return filterText(text, mode); }
   public static String filterName(String text, int mode) { return filterText(text, mode); }
   public static String skipChars(String text, int mode) { return filterText(text, mode); }
   public static String trimChars(String text, int mode) { return filterText(text, mode); }
   public static String normalizeText(String text) { return filterText(text, 1); }

   /** The bytes a name is sent as; decode(encode(s)) differs from s when s holds what they cannot. */
   public static byte[] encode(String text, int mode) {
      return filterText(text, mode).getBytes(TEXT_CHARSET);
   }

   public static String decode(byte[] data, int mode) {
      return new String(data, TEXT_CHARSET);
   }

   // ---- character-type conversion (search keywords and chat commands)

   // Blocks of characters that stand for the same values: start, length, value of the first.
   private static final char[][] LATIN = { { 'a', 26, 0 }, { 'A', 26, 0 }, { '\uFF41', 26, 0 }, { '\uFF21', 26, 0 } };
   private static final char[][] DIGITS = { { '0', 10, 0 }, { '\uFF10', 10, 0 }, { '\u2160', 9, 1 } };
   private static final char[][] KANA = { { '\u3041', 86, 0 }, { '\u30A1', 86, 0 } };

   /**
    * Converts characters to the block that starts with target: half/full-width Latin of either case,
    * half/full-width digits and Roman numerals, hiragana and katakana. With no ranges every
    * character of the target's other blocks is converted; otherwise only those within the ranges,
    * given as pairs of first and last character. convertCharType("Ab", 'a', {}) gives "ab".
    */
   public static String convertCharType(String text, char target, char[] ranges) {
      char[][] blocks = findClass(target);
      if (blocks == null) {
         return text;
      }
      char[] to = findBlock(blocks, target);
      StringBuilder builder = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         char[] from = findBlock(blocks, c);
         boolean selected = ranges.length == 0 ? from != to : inRanges(c, ranges);
         if (from != null && selected) {
            int index = c - from[0] + from[2] - to[2];
            if (index >= 0 && index < to[1]) {
               c = (char) (to[0] + index);
            }
         }
         builder.append(c);
      }
      return builder.toString();
   }

   public static String replaceChars(String text, char target, char[] ranges) { return convertCharType(text, target, ranges); }

   public static String normalizeLetters(String text, char target, char first1, char last1, char first2, char last2, char first3, char last3) {
      return convertCharType(text, target, new char[] { first1, last1, first2, last2, first3, last3 });
   }

   private static char[][] findClass(char c) {
      for (char[][] blocks : new char[][][] { LATIN, DIGITS, KANA }) {
         if (findBlock(blocks, c) != null) {
            return blocks;
         }
      }
      return null;
   }

   private static char[] findBlock(char[][] blocks, char c) {
      for (char[] block : blocks) {
         if (c >= block[0] && c < block[0] + block[1]) {
            return block;
         }
      }
      return null;
   }

   private static boolean inRanges(char c, char[] ranges) {
      for (int i = 0; i + 1 < ranges.length; i += 2) {
         if (c >= ranges[i] && c <= ranges[i + 1]) {
            return true;
         }
      }
      return false;
   }

   /** Voiced and semi-voiced kana become their plain kana (が to か, ぱ to は). */
   public static String convertVoicedKana(String text) {
      return Normalizer.normalize(Normalizer.normalize(text, Normalizer.Form.NFD).replace("\u3099", "").replace("\u309A", ""), Normalizer.Form.NFC);
   }

   /** Circled numbers (① to ⑳) become plain digits. */
   public static String convertDigits(String text) {
      StringBuilder builder = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (c >= '\u2460' && c <= '\u2473') {
            builder.append(c - '\u2460' + 1);
         } else {
            builder.append(c);
         }
      }
      return builder.toString();
   }

   /** A search keyword in one form: Latin as half-width lower case, digits half-width, kana as hiragana. */
   public static String normalizeKeyword(String text) {
      return convertCharType(convertCharType(convertCharType(text, 'a', new char[0]), '0', new char[] { '\uFF10', '\uFF19' }), '\u3041', new char[0]);
   }
}
