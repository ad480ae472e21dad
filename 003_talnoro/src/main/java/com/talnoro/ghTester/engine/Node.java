package com.talnoro.ghTester.engine;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a node of a tree, but contains no indexing or searching
 * capabilities. Ordered amongst its siblings and navigable between
 * children and parents. Not thread safe; callers have to implement
 * their own synchronisation.
 * 
 * @param <T>
 *            the type of object stored in the nodes. Called "content" for
 *            want of a better name
 */
public class Node<T> {


    /**
     * 
     * Produces a multi-line view of the tree rooted at this node,
     * intended for debugging.
     * 
     */
    @Override
    public String toString() {
    // every line is prefixed with a newline - strip off the first one
    StringBuilder sb = new StringBuilder();
    toString(sb, this, 0);
    // For example, root A with one child B gives "A\n  B". Each nesting level adds two spaces.
    return sb.substring(1);
    }





    private void toString(StringBuilder sb, Node<?> node, int indent) {

    sb.append("\n"); // newline
    for(int i=0; i<indent; ++i) {
        sb.append(" ");
    }
    if(node != null) {
        sb.append(node.m_action);
        for(Node<?> child: node.m_children) {
        toString(sb, child, indent+2);
        }
    } else {
        sb.append("null");
    }
}
	/**
	 * Kept in step with the parent's m_children by the methods of this class. Direct edits to
	 * getChildren() must maintain it by hand.
	 */
	private Node<T> m_parent = null;

	private final T m_action;

	private final List<Node<T>> m_children = new ArrayList<Node<T>>();
	private boolean m_executedOnTermination = false;
	private TaskControl m_prerequisiteState = null;


	public Node() {
		m_action = null;
	}

	public Node(final T action) {
		m_action = action;
	}

	/**
	 * Attaches the node as the last child of this node.
	 * 
	 * @param action
	 *            node to attach as child node of this node
	 * @return the child node for easy chaining to set content explicitly.
	 * @see Node#moveNode(Node,Node)
	 */
	public Node<T> createNode(final Node<T> action) {
		// The parent pointer is overwritten, but the node is not removed from the children list of
		// any previous parent. Pass a detached node, or use moveNode instead.
		action.m_parent = this;
		m_children.add(action);
		return action;
	}

	/**
	 * Adds a node to the tree.
	 * 
	 * @return this node
	 */
	public Node<T> addNode(final Node<T> action) {
		createNode(action);
		return this;
	}

	/**
	 * Creates a new child node with the content at the end of the
	 * child list.
	 * 
	 * @param action
	 *            content for child node to attach as child node of this node
	 * @return the child node
	 * @see Node#moveNode(Node,Node)
	 */
	public Node<T> createNode(final T action) {
		return createNode(new Node<T>(action));
	}

	/**
	 * Creates a new node using the content supplied.
	 * 
	 * @param action content for the new node.
	 * @return this updated with the added node
	 */
	public Node<T> addNode(final T action) {
		return addNode(new Node<T>(action));
	}

	/**
	 * Moves a node from its current parent to being a child of
	 * this node. Doesn't provide thread safe behaviour, so you really
	 * need to set up your synchronisation outside.
	 * 
	 * @param existingNode
	 *            can be null, in which case the new node is inserted
	 *            at the start of this Node's current list, otherwise
	 *            it is inserted at the position of existingNode.
	 * @param newNode
	 *            to be moved into this list before existingNode;
	 * @return true if the existingNode is null, or is found in the child
	 *         list of this node.
     */
	public boolean moveNode(final Node<T> existingNode, final Node<T> newNode) {
		// An existingNode that is not among the children leaves the index at -1, and nothing is
		// moved.
		int insertIndex = -1;
		if (existingNode != null)
		{
			insertIndex = m_children.indexOf(existingNode);
		}
		else
		{
			insertIndex = 0;
		}
		// The index is taken before newNode leaves its old parent.
		if( insertIndex >= 0 )
		{
			final int oldIndex = m_children.indexOf(newNode);
			if (newNode.getParent() == this && oldIndex >= 0 && oldIndex < insertIndex) {
				insertIndex--;
			}
			if (newNode.getParent() != null) {
				newNode.getParent().m_children.remove(newNode);
			}
			newNode.m_parent = this;
			m_children.add(insertIndex, newNode);
			return true;
		}
		return false;
	}

	
	/**
	 * Moves a node from its current parent to being a child of
	 * this node, after existingNode.
	 * 
	 * @param existingNode
	 *            can be null, in which case the new node gets
	 *            appended to the end of this Node's current list.
	 * @param newNode
	 *            to be moved into this list after existingNode;
	 * @return true if the existingNode is null, or is found in the child
	 *         list of this node. In this case, the newNode is inserted 
	 *         immediately  after it.
     */
	public boolean moveNodeAfter(final Node<T> existingNode, final Node<T> newNode) {
		int insertIndex = m_children.size();
		if (existingNode != null)
		{
			// indexOf returns -1 when the node is absent, so 0 here means "not found". For
			// example, with children [A, B] and existingNode A the index is 1, so newNode lands
			// between A and B.
			insertIndex = m_children.indexOf(existingNode)+1;
			if (insertIndex == 0) {
				return false;
			}
		}
		final int oldIndex = m_children.indexOf(newNode);
		if (newNode.getParent() == this && oldIndex >= 0 && oldIndex < insertIndex) {
			insertIndex--;
		}
			
		if (newNode.getParent() != null) {
			newNode.getParent().m_children.remove(newNode);
		}
		newNode.m_parent = this;
		m_children.add(insertIndex, newNode);
		return true;
	}

	/**
	 * Moves all the children of one node to being children of this node,
	 * inserting them at the position of existingNode. Doesn't provide thread
	 * safe behaviour, so you really need to set up your synchronisation
	 * outside.
	 * 
	 * @param existingNode in the child list. If not present no move occurs.
	 *        If <code>null</code> then the newNode's children
	 *        are added to the start of this one's children.
	 * @param newNode the node whose children are moved.
	 */
	public boolean moveChildren(final Node<T> existingNode, final Node<T> newNode) {
		// All of newNode's children move, keeping their order, and newNode is left with no
		// children. For example, moving [X, Y] at B into [A, B] gives [A, X, Y, B].
		int insertIndex = existingNode == null ? 0 : m_children.indexOf(existingNode);
		if (insertIndex >= 0) {
			for (final Node<T> node : newNode.m_children) {
				node.m_parent = this;
			}
			m_children.addAll(insertIndex, newNode.m_children);
			newNode.m_children.clear();
			return true;
		}
		return false;
	}

	/**
	 * Children of this node. If you interact directly with the lists,
	 * make sure to update the parent pointers appropriately - it's best
	 * to use the methods of this class rather than including side effects
	 * elsewhere.
	 * 
	 * @return the list of {@link Node}
	 */
	public List<Node<T>> getChildren() {
		// This is the live list, not a copy, and changes to it affect the tree.
		return m_children;
	}

	/**
	 * @return the parent node of this one; may be null
	 */
	public Node<T> getParent() {
		return m_parent;
	}

	/**
	 * Get this node or the first ancestor satisfying the supplied predicate.
	 * Complexity is O(n) in the number of levels from the node to root.
	 * 
	 * @param predicate supplies the truth of any ancestor.
	 * @return null if no node matches, or the appropriate node.
	 */
	public Node<T> getAncestorOrSelf(final Predicate<? super T> predicate) {
		// The predicate also sees null content. Guava's instanceOf predicate returns false for
		// null.
		return predicate.apply(m_action) ? this : getAncestor(predicate);
	}

	/**
	 * Get the first ancestor satisfying the supplied predicate. Complexity
	 * is O(n) in the number of levels from the node to root.
	 * 
	 * @param predicate supplies the truth of any ancestor.
	 * @return null if no ancestor matches, or the appropriate ancestor.
	 */
	public Node<T> getAncestor(final Predicate<? super T> predicate) {
		return m_parent == null ? null : m_parent.getAncestorOrSelf(predicate);
	}

	/**
	 * Get the first ancestor of the nominate type. Equivalent to
     * <code>getAncestor(Predicates.instanceOf(type))</code>.
     * Complexity is O(n) in the number of levels from the node to root.
	 * 
	 * @param type non null class/iface to find in ancestor tree.
	 * @return null if no ancestor is this type, or the appropriate ancestor.
	 */
	public Node<T> getAncestor(final Class<? extends T> type) {
		return getAncestor(Predicates.instanceOf(type));
	}

    /**
     * Get the first ancestor or node itself of the nominate type. Equivalent to
     * {@code getAncestorOrSelf(Predicates.instanceOf(type))}.
	 * Complexity is O(n) in the number of levels from the node to root.
     * 
     * @param type non null class/iface to find in ancestor tree.
     * @return null if no node is this type, or the appropriate node.
     */
	public Node<T> getAncestorOrSelf(final Class<? extends T> type) {
		return getAncestorOrSelf(Predicates.instanceOf(type));
	}

	/**
	 * Get the root of the tree containing this node.
	 * 
	 * @return the root node, or this if the parent is null.
	 */
	public Node<T> getRoot() {
		return m_parent == null ?
			this: m_parent.getRoot();
	}

	/**
	 * @return the content for the node making this call. May be null if you
	 * 			only want to use the Node aspects to represent properties in
	 * 			the tree.
	 */
	public T getContent() {
		return m_action;
	}

	/**
	 * Marks the node's action to run even while its task is terminating.
	 */
	public void setExecutedOnTermination(final boolean executedOnTermination) {
		m_executedOnTermination = executedOnTermination;
	}

	public boolean isExecutedOnTermination() {
		return m_executedOnTermination;
	}

	/**
	 * The control that the action before this one must have returned for this one to run; null
	 * when it runs whatever came before.
	 */
	public void setPrerequisiteState(final TaskControl prerequisiteState) {
		m_prerequisiteState = prerequisiteState;
	}

	public TaskControl getPrerequisiteState() {
		return m_prerequisiteState;
	}

	
	/**
	 * Retrieve a child of this node based on its index. This will throw an exception
	 * if the node does not have a child at the position specified.
	 * 
	 * @param index Retrieve the child of this Node
	 * @return Child of tree
	 */
	public Node<T> getChild(final int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to size-1.
		return m_children.get(index);
	}
	
	/**
	 * Removes this node from its parent and sets the parent of its children
	 * to that parent. This MUST be called on the node being extracted and
	 * not its children
	 */
	public void extract() {
		// On a root node the children end up with a null parent.
		if (m_parent != null) {
			final int index = m_parent.m_children.indexOf(this);
			m_parent.m_children.remove(this);
			if (index >= 0) {
				m_parent.m_children.addAll(index, m_children);
			}
		}
		
		for (Node<T> child : m_children) {
			child.m_parent = this.m_parent;
		}
	}
}
