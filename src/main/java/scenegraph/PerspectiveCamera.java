/*
 * Camera subtype that declares no fields or methods of its own.
 */
package scenegraph;

public class PerspectiveCamera extends Camera
{
}
