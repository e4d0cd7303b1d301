package TeltaRen;

/**
 * One item of an ItemList.
 */
class ListItem {
}
