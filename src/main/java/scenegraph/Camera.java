package scenegraph;

//------------------------------------------------------------------------------
/// A projection&visibility parameters set. Part of a Scene object.
//------------------------------------------------------------------------------
public class Camera extends Node
{
}
