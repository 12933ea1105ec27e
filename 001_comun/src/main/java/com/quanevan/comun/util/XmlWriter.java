package com.quanevan.comun.util;

/**
 * Clase sencilla para construir documentos XML en memoria.
 *
 */
public class XmlWriter {

    private static final String nl = "";

    private final StringBuilder sb = new StringBuilder();

	/**
	 * Permite crear cabecera estandar.
	 * Ejemplo de cabecera estandar:
	 *
	 * <?xml version="1.0" encoding="UTF-8"?>
	 *
	 */
	public XmlWriter() {
		this("1.0", "UTF-8", null, null);
	}

	/**
	 * Permite crear una cabecera
	 * @param version version del xml, p.ej. "1.0"; si es null no se escribe cabecera
	 * @param encoding encoding, p.ej. "UTF-8"
	 * @param doctypeName nombre del DOCTYPE; si es null no se escribe
	 * @param doctypeExtraContent contenido adicional del DOCTYPE
	 */
	public XmlWriter(String version, String encoding, String doctypeName, String doctypeExtraContent ) {
	     // Encoding and DOCTYPE are written only when a version is given. No line breaks separate
	     // header and body.
	     if (version != null) {
	       sb.append("<?xml version=\"").append(version).append("\"");

	       if (encoding != null) {
	         sb.append(" encoding=\"").append(encoding).append("\"");
	       }

	       sb.append("?>");
	       if (doctypeName != null) {
	    	   sb.append("<!DOCTYPE " + doctypeName);
	           if (doctypeExtraContent != null) {
	        	   sb.append(" " + doctypeExtraContent);
	           }

	           sb.append(">");
	        }
	     }
	 }

	public void addElement(String name, String content, String att1Name, String att1Value, String att2Name, String att2Value) {

		// Null content gives <name/>, and empty content gives <name></name>. ("a", "x<y", "id",
		// "1") gives <a id="1">x&lt;y</a>.
		openElement(name, att1Name, att1Value, att2Name, att2Value, content == null);
		if (content != null) {
            sb.append(encode(content));
            closeElement(name);
        }
		sb.append(nl);
	}

	// Add an attribute, if it exists
	private void addAttribute(String name, String value) {
		// An attribute is left out only when its name is null. The value is encoded, with its
		// quotes too, and a null value prints as "null".
		if (name != null) {
			sb.append(" ");
			sb.append(name);
			sb.append("=\"");
			sb.append(encode(String.valueOf(value)).replaceAll("\"", "&quot;"));
			sb.append("\"");
		}
	}

	/**
	 * Codifica el contenido del xml (no los nombres de atributos/tags)
	 */
	private String encode(String s) {
		// "&" must be replaced first, or the "&" inside "&lt;" and "&gt;" would be escaped again.
		// Quotes are left as they are.
		s = s.replaceAll("&", "&amp;");
		s = s.replaceAll("<", "&lt;");
		s = s.replaceAll(">", "&gt;");
		return s;
	}


	public void addElement(String name, String content, String att1Name, String att1Value) {
		addElement(name, content, att1Name, att1Value, null, null);
	}

	public void addElement(String name, String content) {
		addElement(name, content, null, null, null, null);
	}

	public void openElement(String name) {
		openElement(name, null, null, null, null);
	}

	public void openElement(String name, String att1Name, String att1Value) {
		openElement(name, att1Name, att1Value, null, null);
	}

	public void openElement(String name, String att1Name, String att1Value, String att2Name, String att2Value) {
		openElement(name, att1Name, att1Value, att2Name, att2Value, false);
	}

	/**
	 *
	 * @param name - nombre del elemento
	 * @param att1Name opcional
	 * @param att1Value opcional
	 * @param att2Name opcional
	 * @param att2Value opcional
	 * @param close si es true el elemento se cierra en la propia etiqueta
	 */
	public void openElement(String name, String att1Name, String att1Value, String att2Name, String att2Value,
			boolean close) {

		// Element names are written as given, without encoding.
		sb.append("<");
		sb.append(name);

		addAttribute(att1Name, att1Value);
		addAttribute(att2Name, att2Value);

		if (close) {
			sb.append("/");
		}
		sb.append(">");
	}

	/**
	 * Nothing checks that this matches the last opened element, so callers must keep the nesting.
	 */
	public void closeElement(String name) {
		sb.append("</");
		sb.append(name);
		sb.append(">");
		sb.append(nl);
	}


    public String getXml() {
    	return sb.toString();
    }


}
