package com.valvodex.generic;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Volumes bought in the app store, and the reading of volume files.
 */
public class GenInAppPurchaseManager
{
    private static final GenInAppPurchaseManager sharedManager = new GenInAppPurchaseManager ();

    GenBillingStore store = new GenBillingStore ();

    public static GenInAppPurchaseManager getSharedManager ()
    {
        return sharedManager;
    }

    /**
     * Asks the store which volumes are bought and marks them purchased.
     */
    public void synchronizeCatalog ()
    {
        GenVolumesManager.Family family = GenVolumesManager.getSharedManager ().getFamily ();
        for (GenVolumesManager.Volume volume : family.getVolumes ())
        {
            if (!volume.getIsPurchased () && store.isPurchased (volume.getVolumeId ()))
            {
                volume.setIsPurchased (true);
                family.updateVolume (volume);
            }
        }
    }

    /**
     * Reads a volume file, <volume> with one <puzzle> element a puzzle, into the volume's puzzles,
     * replacing those it had. Each puzzle's data is its element's XML; its save starts empty.
     */
    public static void volumeParser (InputStream stream, GenVolumesManager.Volume volume) throws ParserConfigurationException, IOException, SAXException, TransformerException
    {
        NodeList nodes = DocumentBuilderFactory.newInstance ().newDocumentBuilder ().parse (stream).getElementsByTagName ("puzzle");
        Transformer transformer = TransformerFactory.newInstance ().newTransformer ();
        transformer.setOutputProperty (OutputKeys.OMIT_XML_DECLARATION, "yes");
        ArrayList<GenVolumesManager.Puzzle> puzzles = new ArrayList<GenVolumesManager.Puzzle> ();
        for (int i = 0; i < nodes.getLength (); i++)
        {
            StringWriter data = new StringWriter ();
            transformer.transform (new DOMSource (nodes.item (i)), new StreamResult (data));
            puzzles.add (new GenVolumesManager.Puzzle (data.toString (), "<save solved=\"0\"/>"));
        }
        volume.getPuzzles ().clear ();
        volume.getPuzzles ().addAll (puzzles);
    }
}
