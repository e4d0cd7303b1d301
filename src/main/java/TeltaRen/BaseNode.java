package TeltaRen;

/**
 * Base of the tree nodes; a node can be cloned.
 */
public abstract class BaseNode implements Cloneable
{
}
