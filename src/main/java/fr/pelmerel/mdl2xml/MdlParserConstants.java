package fr.pelmerel.mdl2xml;

/**
 * Token literal values and constants.
 */
public interface MdlParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int SKIP_WS = 1;
  /** RegularExpression Id. */
  int STATEFLOW = 2;
  /** RegularExpression Id. */
  int MODEL = 3;
  /** RegularExpression Id. */
  int ID = 4;
  /** RegularExpression Id. */
  int NUMBER = 5;
  /** RegularExpression Id. */
  int MULTINUMBER = 6;
  /** RegularExpression Id. */
  int INTEGER = 7;
  /** RegularExpression Id. */
  int LETTER = 8;
  /** RegularExpression Id. */
  int DIGIT = 9;
  /** RegularExpression Id. */
  int COMMENT = 10;
  /** RegularExpression Id. */
  int HASH = 11;
  /** RegularExpression Id. */
  int LBRACK = 12;
  /** RegularExpression Id. */
  int RBRACK = 13;
  /** RegularExpression Id. */
  int LSQBRAK = 14;
  /** RegularExpression Id. */
  int RSQBRAK = 15;
  /** RegularExpression Id. */
  int BACKSLASH = 16;
  /** RegularExpression Id. */
  int QUOTES = 17;
  /** RegularExpression Id. */
  int COMMA = 18;
  /** RegularExpression Id. */
  int SEMICOLON = 19;
  /** RegularExpression Id. */
  int EOL = 20;
  /** RegularExpression Id. */
  int TWOEOLS = 21;
  /** RegularExpression Id. */
  int NOT_EOL = 22;
  /** RegularExpression Id. */
  int WS = 23;
  /** RegularExpression Id. */
  int STRING = 24;
  /** RegularExpression Id. */
  int STR_LINE = 25;

  /** Lexical state. */
  int DEFAULT = 0;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "<SKIP_WS>",
    "\"Stateflow\"",
    "\"Model\"",
    "<ID>",
    "<NUMBER>",
    "<MULTINUMBER>",
    "<INTEGER>",
    "<LETTER>",
    "<DIGIT>",
    "<COMMENT>",
    "\"#\"",
    "\"{\"",
    "\"}\"",
    "\"[\"",
    "\"]\"",
    "\"\\\\\"",
    "\"\\\"\"",
    "\",\"",
    "\";\"",
    "<EOL>",
    "<TWOEOLS>",
    "<NOT_EOL>",
    "<WS>",
    "<STRING>",
    "<STR_LINE>",
  };

}
