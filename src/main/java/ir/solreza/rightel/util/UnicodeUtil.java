/*
 * Converts between ASCII digits and the Persian digit characters U+06F0 to U+06F9, both for
 * numbers and for whole strings. The two string methods map digits one for one and leave every
 * other character unchanged, so the string length stays the same. Both return null for null input.
 */
package ir.solreza.rightel.util;

public class UnicodeUtil {

    // Formats a number with Persian digits
    public static String toUnicodeString(long number) {

        StringBuffer buffer = new StringBuffer();

        // The i == 0 test forces one pass, so 0 becomes a single Persian zero instead of an empty
        // string.
        for (int i = 0; number > 0 || i == 0; i++) {
            long m = number % 10;

            // Each decimal digit is offset from U+06F0. Digits are appended lowest first and then
            // reversed, so 205 is appended as 5, 0, 2 and reversed to read 205 in Persian digits.
            int code = 0x06F0 + (int) m;

            buffer.append((char) code);
            number = number / 10;
         }



        return buffer.reverse().toString();

    }

    // Replaces Persian digits with ASCII digits
    public static String toNormalString(String string) {

        if (string == null) {

            return null;

        }

        StringBuffer tmp = new StringBuffer(string);


        for (int i = 0; i < tmp.length(); i++) {

            char c = tmp.charAt(i);

            // Only this range is rewritten; other digit forms, such as the Arabic-Indic digits
            // U+0660 to U+0669, pass through unchanged.
            if (c >= '\u06F0' && c <= '\u06F9') {

                // The range check above means every character reaching this switch has its own
                // case, so the default branch does nothing.
                switch (c) {

                    case '\u06F0':
                        c = '0';
                        break;
                    case '\u06F1':
                        c = '1';
                        break;
                    case '\u06F2':
                        c = '2';
                        break;
                    case '\u06F3':
                        c = '3';
                        break;
                    case '\u06F4':
                        c = '4';
                        break;
                    case '\u06F5':
                        c = '5';
                        break;
                    case '\u06F6':
                        c = '6';
                        break;
                    case '\u06F7':
                        c = '7';
                        break;
                    case '\u06F8':
                        c = '8';
                        break;
                    case '\u06F9':
                        c = '9';
                        break;
                    default:
                        break;
                }

                tmp.setCharAt(i, c);

            }

        }


       return tmp.toString();

    }

    // Replaces ASCII digits with Persian digits
    public static String toUnicodeString(String string){

            if (string == null) {

                return null;

            }

        StringBuffer tmp = new StringBuffer(string);

            for (int i = 0; i < tmp.length(); i++) {
                char c = tmp.charAt(i);
                // Only ASCII 0 to 9 are replaced, and since the range check admits only those ten,
                // the switch below always assigns a new character.
                if (c>='0' && c<='9'){
                    switch (c){
                        case '0':
                            c = '\u06F0';
                            break;
                        case '1':
                            c = '\u06F1';
                            break;
                        case '2':
                            c = '\u06F2';
                            break;
                        case '3':
                            c = '\u06F3';
                            break;
                        case '4':
                            c = '\u06F4';
                            break;
                        case '5':
                            c = '\u06F5';
                            break;
                        case '6':
                            c = '\u06F6';
                            break;
                        case '7':
                            c = '\u06F7';
                            break;
                        case '8':
                            c = '\u06F8';
                            break;
                        case '9':
                            c = '\u06F9';
                            break;
                    }

                    tmp.setCharAt(i,c);
                }
            }

        return tmp.toString();
        }
}
