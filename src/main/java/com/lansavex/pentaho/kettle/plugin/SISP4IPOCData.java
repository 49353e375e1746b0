/*
 * Per-run state of the loading step: the login session id and each configured field's input
 * position.
 */
package com.lansavex.pentaho.kettle.plugin;

import org.pentaho.di.trans.step.BaseStepData;
import org.pentaho.di.trans.step.StepDataInterface;

public class SISP4IPOCData extends BaseStepData implements StepDataInterface
{
    // 登录后的会话
    public String sessionId;

    // fieldName[i] 在输入行中的下标
    public int fieldIndex[];
}
