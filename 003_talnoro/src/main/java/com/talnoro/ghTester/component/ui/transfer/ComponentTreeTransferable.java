/*
 * Carries a selection of component nodes through the clipboard or drag and drop in three flavors.
 * One is a comma-joined string of node IDs, another a resource type computed from the whole list.
 * The third holds serialised copies of the files behind nodes of type message_resource. The file
 * list is built once at construction through the optional resolver function, and stays empty
 * without one. Message contents are read only when that flavor is requested, so each request
 * re-reads the files.
 */
package com.talnoro.ghTester.component.ui.transfer;

import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.SerialisedMessageResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.google.common.base.Function;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public class ComponentTreeTransferable implements Transferable
{

    /**
     * Node IDs joined with commas, e.g. IDs a, b and c give "a,b,c"; getSourceNodes splits this
     * string back into nodes.
     */
    private String m_ids;
    private final List<IFile> m_messageResources = new ArrayList<IFile>();
    public static final DataFlavor s_msgFlavor = new DataFlavor(SerialisedMessageResource.class, "GH Message");
    public static final DataFlavor RESOURCE_TYPE_FLAVOR = new DataFlavor(String.class, GHMessages.ComponentTreeTransferable_resourceType);
    private String m_resourceType;

    /**
     * Maps a node to its workspace file; may be null.
     */
    final private Function<IComponentNode, IFile> m_resolver;

    /**
     * With no resolver, message files are never collected, so the message flavor yields null.
     */
    public ComponentTreeTransferable(List<IComponentNode> nodeList)
    {
        this(nodeList, null);
    }

    public ComponentTreeTransferable(List<IComponentNode> nodeList, Function<IComponentNode, IFile> resolver)
    {
        m_resolver = resolver;

        X_buildGHMessageList(nodeList);
        if (nodeList != null)
        {
            m_resourceType = ComponentTreeUtils.getResourceType(nodeList);
            StringBuilder b = new StringBuilder();
            for (Iterator<IComponentNode> it = nodeList.iterator(); it.hasNext();)
            {
                b.append(it.next().getID());
                if (it.hasNext())
                {
                    b.append(",");
                }
            }
            m_ids = b.toString();
        }
    }

    private void X_buildGHMessageList(List<IComponentNode> nodeList)
    {
        for (IComponentNode node : nodeList)
        {
            if (node.getType().equals("message_resource"))
            {
                IResource res = getResourceForNode(node);
                if (res instanceof IFile)
                {
                    m_messageResources.add((IFile) res);
                }
            }
        }
    }

    /**
     * A null result, as with no resolver, fails the IFile check in the caller, so the node is
     * skipped.
     */
    private IResource getResourceForNode(IComponentNode node)
    {
        return m_resolver == null ? null : m_resolver.apply(node);
    }

    /**
     * Returns null for an unrecognised flavor, for the message flavor when no files were
     * collected, and when reading a file fails. The resource-type flavor is matched by identity,
     * so only the shared constant matches.
     */
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
        if (RESOURCE_TYPE_FLAVOR == flavor)
        {
            return m_resourceType;
        }
        else if (GUIDDataFlavor.GUID_FLAVOR.equals(flavor))
        {
            return m_ids;
        }
        else if (s_msgFlavor.equals(flavor))
        {

            InputStream is = null;
            try
            {
                if (!m_messageResources.isEmpty())
                {
                    List<SerialisedMessageResource> smResources = new ArrayList<SerialisedMessageResource>();
                    for (IFile mr : m_messageResources)
                    {
                        is = mr.getContents();
                        smResources.add(new SerialisedMessageResource(is));
                    }
                    return smResources;
                }
            }
            catch (Exception e)
            {
                return null;
            }
            finally
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                        // Ooops too bad
                    }
                }
            }

        }

        return null;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[] { s_msgFlavor, RESOURCE_TYPE_FLAVOR, GUIDDataFlavor.GUID_FLAVOR };
    }

    /**
     * Reports all three flavors as supported even when no message files were collected.
     */
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {

        boolean ret = false;

        if (s_msgFlavor.equals(flavor))
        {
            ret = true;
        }
        else if (RESOURCE_TYPE_FLAVOR == flavor)
        {
            ret = true;
        }
        else if (GUIDDataFlavor.GUID_FLAVOR == flavor)
        {
            ret = true;
        }

        return ret;
    }

}
