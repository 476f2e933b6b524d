/*
 * Declares an empty type with no fields or methods.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class QqInfoData {
}
