package com.seldevia.services.dam.df;

import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfFile;

import java.io.Serializable;

/**
 * This interface extends from IDfService and provides PowerPoint slide storage and deletion, it also provides the
 * method to create a PPT document using the assembly created by IPowerPointAssembly. The target docbase name is
 * set by calling setDocbase().
 */
public interface IPowerPointService extends IDfService, Serializable {
    /**
     * Creates an empty assembly to which you can append slides.
     * @return an IPowerPointAssembly object.
     */
    IPowerPointAssembly createEmptyAssembly();

    /**
     * Creates an empty slide document.
     * @return a document object.
     */


    IDfDocument createEmptySlideObject(String parentPath, String iconName, String documentName, String objectTitle,  String defaultAcl)
            throws DfException;

    /**
     * Creates an empty slide object.
     * @return the created sysobject.
     */

    IDfSysObject createEmptySlideObjectEx(String parentPath, String iconName, String documentName, String objectTitle,
                                          String defaultFolder, String defaultAcl)
            throws DfException;

    /**
     * Creates an empty slide document using the given session.
     * @param session A valid Documentum session.
     * @return a document object.
     */


    IDfDocument createEmptySlideObject(IDfSession session, String parentPath, String iconName, String documentName, String objectTitle, String defaultAcl)
            throws DfException;


    /**
     * Creates an empty slide object using the given session.
     * @param session A valid Documentum session.
     * @return the created sysobject.
     */

    IDfSysObject createEmptySlideObjectEx(IDfSession session, String parentPath, String iconName, String documentName, String objectTitle,
                                          String defaultFolder, String defaultAcl)
            throws DfException;


    /**
     * Adds low resolution slide previews to a document.
     * @param childId The object ID of the document.
     * @param slides An array of the preview files.
     * @throws DfException
     */
    void addLowResPreviewList(IDfId childId, IDfFile[] slides) throws DfException;

    /**
     * Gets the slide preview file of a document.
     * @param docId The object id of the source PowerPoint document
     * @param pageNumber The page number of the preview.
     * @param pageModifier The page modifier of the desired page.
     * @return The path to the preview file
     * @throws DfException Thrown if an error occurs.
     */
    String getSlidePreviewFile(IDfId docId, int pageNumber, String pageModifier) throws DfException;

    /**
     * Gets the slide preview URL of a document.
     * @param docId The object id of the document.
     * @param fileIndex The index of the slide in the PowerPoint document.
     * @return A URL that will retrieve the slide preview.
     */
    String getSlidePreviewURL(IDfId docId, int fileIndex) throws DfException;

    /**
     * Destroys a PowerPoint document.
     * @param childId The object ID of the target document.
     */
    void destroy(IDfId childId) throws DfException;

    /**
     * Destroys all slides of a PowerPoint document.
     * @param docId The object ID of the target document.
     */
    void destroyAllSlides(IDfId docId) throws DfException;

    /**
     * Finds slides for which a parent PowerPoint document cannot be found.
     * @return IDfId array of the orphaned slides.
     */
    IDfId[] findAllOrphanedSlides() throws DfException;

    /**
     * Gets the slides that are currently associated with a PowerPoint document.
     * @param docId The object ID of the document.
     * @return IDfId array of the slides associated with the PowerPoint document.
     */
    IDfId[] getChildSlides(IDfId docId) throws DfException;

    /**
     * Gets the number of slides of a PowerPoint document.
     * @param docId The object ID of the document.
     * @return The number of slides.
     */
    int getNumberOfChildSlides(IDfId docId) throws DfException;


    /**
     * Gets the slide at the given index of a PowerPoint document.
     * @param docId The object ID of the document.
     * @param pageIndex page index of the target document.
     * @return  IDfId of the slide.
     */
    IDfId getChildSlideByIndex(IDfId docId, int pageIndex) throws DfException;

    /**
     * Associates one or more slides with a PowerPoint document in the repository.
     * @param docId The object ID of the document.
     * @param newChildList The object IDs of the new slides to be added.
     */
    void addChildSlidesToPptDoc(IDfId docId, IDfList newChildList) throws DfException;

    /**
     * Associates one or more slides with a PowerPoint document in the repository.
     * @param session A valid Documentum session.
     * @param docId The object ID of the document.
     * @param newChildList The object IDs of the new slides to be added.
     */
    void addChildSlidesToPptDoc(IDfSession session, IDfId docId, IDfList newChildList) throws DfException;

    /**
     * Get the PowerPoint documents that contain a slide object.
     * @param docId The object ID of the slide.
     * @return IDfId array of the parent documents.
     */
    IDfId[] getPowerPointParents(IDfId docId) throws DfException;

    /**
     * Associates a Master Template with the PowerPoint document.
     * @param templateId The object ID of the powerpoint master template.
     * @param docId The object ID of the target document.
     */
    void createMasterTemplateToPptDocRelation(IDfId templateId, IDfId docId) throws DfException;

    /**
     * Associates a Master Template with the PowerPoint document.
     * @param session A valid Documentum session.
     * @param templateId The object ID of the powerpoint master template.
     * @param docId The object ID of the target document.
     */

    void createMasterTemplateToPptDocRelation(IDfSession session, IDfId templateId, IDfId docId) throws DfException;

    /**
     * Get all known master templates
     * @return IDfId array of the master templates
     */
    IDfId[] getAllMasterTemplates() throws DfException;

    /**
     * Get  master template for pptx.
     * @return IDfId of the master template
     */
    IDfId getMasterTemplate(IDfId docId) throws DfException;


    /** Sets the docbase name.
     */
    void setDocbase(String docbase);

    /** create a new PPT rendition using the assembly.
     * @param docId the id of the newly created object.
     * @param pptAssembly the assembly.
     */
    void generateNewPptRendition(IDfId docId, IPowerPointAssembly pptAssembly) throws DfException;

}
