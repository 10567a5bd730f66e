/*
 * Concrete encoder handler; its state and setter all come from LogEncoderBase.
 */
package cn.uc.paysdk.log.handler;

public class LogEncoder extends LogEncoderBase {
}
