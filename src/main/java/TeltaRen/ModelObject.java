package TeltaRen;

/**
 * Base of the model classes.
 */
class ModelObject {
}
