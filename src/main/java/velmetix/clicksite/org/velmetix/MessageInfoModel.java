/*
 * Empty package-private class with no fields or methods.
 */
package velmetix.clicksite.org.velmetix;

class MessageInfoModel {
}
