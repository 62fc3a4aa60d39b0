package com.seldevia.services.cts.impl.profile;

import com.seldevia.services.cts.df.profile.ICTSProfileCommandFilePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Command file path for one MP type, written out as a CommandFilePath element.
 */
public class CTSProfileCommandFilePath implements ICTSProfileCommandFilePath {
    /**
     * Constructor
     * @param mpType MP type
     * @param filePath command file path to the MP
     */
    public CTSProfileCommandFilePath(String mpType, String filePath) {
        this.mpType = mpType;
        this.filePath = filePath;
    }

    /**
     * MP type accessor
     * @return MP type
     */
    public String getMPType() {
        return mpType;
    }

    /**
     * Command file path accessor
     * @return command file path
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Appends XML representation to the provided node
     * @param node the parent node to which the representation will be appended
     */
    public void addToXMLNode(Node node) {
        // The node must belong to a document; for a Document node itself getOwnerDocument returns
        // null. The MP type becomes the mptype attribute and the path becomes the element text,
        // e.g. <CommandFilePath mptype="x">p</CommandFilePath>.
        Document doc = node.getOwnerDocument();
        Element commandFile = doc.createElement(COMMAND_FILE_PATH_NODE);
        commandFile.setAttribute(MYTYPE_ATTR, mpType);
        commandFile.appendChild( doc.createTextNode( filePath) );
        commandFile.setNodeValue( filePath );
        node.appendChild(commandFile);
    }


    protected String mpType;
    protected String filePath;



    protected static final String COMMAND_FILE_PATH_NODE    = "CommandFilePath";
    protected static final String MYTYPE_ATTR               = "mptype";
}
