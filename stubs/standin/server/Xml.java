/*
 * Part of the server stand-in (see StandinServer): builds the XML replies of the minitv, region,
 * store and self-update APIs - <?xml ...?><result><cmd/><successful/>...</result> - in the element
 * order that the app's pull parsers read.
 */
package standin.server;

class Xml {

    static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    private final StringBuilder sb = new StringBuilder(1024);

    /** A reply to cmd: header, <result>, <cmd> and <successful>yes|no</successful>. */
    static Xml result(String cmd, boolean successful) {
        Xml xml = new Xml();
        xml.sb.append(HEADER).append("<result>");
        xml.el("cmd", cmd).el("successful", successful ? "yes" : "no");
        return xml;
    }

    /** A failed reply with an error number and a message. */
    static String error(String cmd, String errorno, String message) {
        return result(cmd, false).el("errorno", errorno).el("errormsg", message).end();
    }

    Xml el(String name, Object value) {
        sb.append('<').append(name).append('>').append(escapeText(value == null ? "" : String.valueOf(value)))
                .append("</").append(name).append('>');
        return this;
    }

    Xml open(String name) {
        sb.append('<').append(name).append('>');
        return this;
    }

    /** An element with one attribute, e.g. <province id="1">北京</province>. */
    Xml attr(String name, String attribute, Object attributeValue, Object text) {
        sb.append('<').append(name).append(' ').append(attribute).append("=\"")
                .append(escape(String.valueOf(attributeValue))).append("\">")
                .append(escapeText(text == null ? "" : String.valueOf(text))).append("</").append(name).append('>');
        return this;
    }

    Xml close(String name) {
        sb.append("</").append(name).append('>');
        return this;
    }

    String end() {
        return sb.append("</result>").toString();
    }

    /** Text of an element: &, < and > escaped. */
    static String escapeText(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Text of an attribute: also '"' escaped. */
    static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }
}
