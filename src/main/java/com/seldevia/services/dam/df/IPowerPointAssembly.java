package com.seldevia.services.dam.df;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.io.Serializable;

/**
 * This interface extends from java Serializable interface and is used to construct a power point assembly
 * object.  The assembly is used to create the aggregated power point document through the
 * IPowerPointService.
 */
public interface IPowerPointAssembly extends Serializable {
    /**
     *  Sets the master template for the new aggregated document.
     * @param templateId The object id of the master template
     */
    void setMasterTemplate(IDfId templateId);

    /**
     * get the master template of the assembly.
     * @return The object id of the master template.
     */
    IDfId getMasterTemplate();

    /**
     * Append a PPT slide to the end of the assembly.
     * @param docId The object ID of the source PPT document.
     * @param indexOfFiles The index of the PPT slide in the source document.
     * @return an int result of the append.
     */
    int appendSlide(IDfId docId, int indexOfFiles);

    /**
     * Append an image slide to the end of the assembly.
     * @param docId The object ID of the source image object.
     * @param format The format of the source rendition.
     * @param startPageIndex The page index of the source rendition.
     * @param pageModifier The page modifier of the source rendition.
     */
    void appendImage(IDfId docId, String format, int startPageIndex, String pageModifier);

    /**
     * @return the number of the slides in the assembly.
     */
    int getSlideCount();

    /**
     * @return the list of the slides.
     */
    IPowerPointSourceSlide[] getSlideList();

    /**
     *  Generates the PowerPoint rendition of the assembly for the given document.
     * @param newDocId The object that receives the assembled PowerPoint file.
     * @param session  The Documentum session.
     */
    void generateNewPptRendition(IDfId newDocId, IDfSession session) throws DfException;
}
