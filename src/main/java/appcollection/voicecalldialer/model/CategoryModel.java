package appcollection.voicecalldialer.model;

/**
 * Element type of a list in Share; nothing fills it yet.
 */
public class CategoryModel {
}
