package scenegraph;

import java.util.ArrayList;

//------------------------------------------------------------------------------
/// A non-leaf node that may have any number of children. Contains a children
/// ArrayList.
//------------------------------------------------------------------------------
public class Container extends Node
{
    /**
     * Node.setParent keeps this list in step; adding here directly leaves the child's parent
     * unset.
     */
    ArrayList<Node> children = new ArrayList<Node>();        ///< Direct children of this node.

    public boolean compile_requested;
}
