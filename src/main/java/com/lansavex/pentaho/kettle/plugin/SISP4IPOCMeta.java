/*
 * Holds the settings of a Kettle transformation step: six connection strings and five parallel
 * per-field arrays (name, dimension, parent, weight, cube). It writes them to step XML or a
 * repository and reads them back, and its clone gives the copy its own arrays. The compute methods
 * sort field indexes into three public lists: parentNode, elementNode and valueNode.
 * computeParentNode must run before computeElementNode, which reads parentNode. getStep and
 * getStepData build the runtime step and data objects.
 */
package com.lansavex.pentaho.kettle.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pentaho.di.core.CheckResult;
import org.pentaho.di.core.CheckResultInterface;
import org.pentaho.di.core.Counter;
import org.pentaho.di.core.database.DatabaseMeta;
import org.pentaho.di.core.exception.KettleException;
import org.pentaho.di.core.exception.KettleXMLException;
import org.pentaho.di.core.row.RowMetaInterface;
import org.pentaho.di.core.variables.VariableSpace;
import org.pentaho.di.core.xml.XMLHandler;
import org.pentaho.di.repository.Repository;
import org.pentaho.di.trans.Trans;
import org.pentaho.di.trans.TransMeta;
import org.pentaho.di.trans.step.BaseStepMeta;
import org.pentaho.di.trans.step.StepDataInterface;
import org.pentaho.di.trans.step.StepInterface;
import org.pentaho.di.trans.step.StepMeta;
import org.pentaho.di.trans.step.StepMetaInterface;
import org.w3c.dom.Node;

public class SISP4IPOCMeta extends BaseStepMeta implements StepMetaInterface
{
    //属性
    private String fieldName[];
    /**
     * The five arrays are parallel, so index i in each describes the same field. allocate sizes
     * them together, and every loop here takes fieldName.length as the bound for all of them.
     */
    private String dimensionName[];
    private String parentName[];
    private String weight[];
    private String cubeName[];

    /**
     * The constructor sets five of these to empty strings, but connectionCube stays null until it
     * is set or loaded.
     */
    private String connectionServer;
    private String connectionPort;
    private String connectionDatabase;
    private String connectionLogin;
    private String connectionPassword;
    private String connectionCube;


    /**
     * Fills parentNode with the indexes of fields that another field names as its parent. Every
     * fieldName entry must be non-null, or equals throws. Example: fields C(parent B), B(parent
     * A), A. At i=0, B at j=1 is appended, giving [1]. At i=1, A at j=2 is inserted before index
     * 1's position, giving [2,1]. A parent thus lands ahead of a child already listed.
     */
    public void computeParentNode() throws Exception
    {
        // A new list on each call, so results from an earlier call are dropped.
        parentNode=new ArrayList<Integer>();
        for(int i = 0;i<fieldName.length;i++) {
            // Fields with no parent add nothing, but they can still be found as parents of others.
            if(parentName[i] ==null || parentName[i].equals("")){
              continue;
            }
            for(int j =0;j<fieldName.length;j++){
               if(fieldName[j].equals(parentName[i]))
               {
                   // A field named as parent by several children is recorded once.
                   if(parentNode.contains(j))
                       continue;
                   else
                   {
                       // Inserting at the child's position shifts the child and everything after
                       // it one place right.
                       if(parentNode.contains(i) ){
                          int index=parentNode.indexOf(i);
                          parentNode.add(index,j);
                       }
                       else{
                           parentNode.add(j);
                       }
                   }
               }
            }
        }
    }

    /**
     * Lists fields that are not parents and have a non-empty dimension. parentNode is null until
     * computeParentNode has run, and contains would then throw NullPointerException.
     */
    public void computeElementNode() throws Exception
    {
        elementNode=new ArrayList<Integer>();
        for(int i=0;i<fieldName.length;i++){
            if(!parentNode.contains(i)&&(dimensionName[i]!=null)&&(!dimensionName[i].equals("")))//去掉父节点，获取有维度的元素节点
            {
                elementNode.add(i);
            }
        }
    }

    /**
     * Unlike computeElementNode, this does not exclude parents. A parent field with an empty
     * dimension therefore appears here as well as in parentNode.
     */
    public void computeValueNode() throws Exception
    {
        valueNode=new ArrayList<Integer>();
        for(int i=0;i<fieldName.length;i++){
            if((dimensionName[i]==null)||(dimensionName[i].equals("")))//没有维度的字段作为值节点
            {
                valueNode.add(i);
            }
        }
    }

    /**
     * Linear search that returns the first matching index, so with duplicate names later ones are
     * never found. It returns -1 when nothing matches, including for a null argument when all
     * names are non-null.
     */
    public int getIndexField(String myFieldName){
        for(int i=0;i<fieldName.length;i++)
        {
            if(fieldName[i].equals(myFieldName))
                return i;
        }
        return -1;
    }


    /**
     * Public and null until the matching compute method runs. Each list holds indexes into
     * fieldName.
     */
    public List<Integer> parentNode;

    public List<Integer> elementNode;
    
    /**
     *  值节点：没有维度的字段，下标与 fieldName 对应
     */
    public List<Integer> valueNode;

    /**
     * allocate(0) leaves the arrays empty rather than null, so getXML, saveRep and clone work on a
     * step with no fields.
     */
    public SISP4IPOCMeta()
    {
        super(); 
        allocate(0);
        connectionServer="";
        connectionPort="";
        connectionDatabase="";
        connectionLogin="";
        connectionPassword="";

    }

    

    public String[] getFieldName() {
        return fieldName;
    }

    public void setFieldName(String[] fieldName) {
        this.fieldName = fieldName;
    }

    public String[] getDimensionName() {
        return dimensionName;
    }

    public void setDimensionName(String[] dimensionName) {
        this.dimensionName = dimensionName;
    }

    public String[] getParentName() {
        return parentName;
    }

    public void setParentName(String[] parentName) {
        this.parentName = parentName;
    }

    public String[] getWeight() {
        return weight;
    }

    public void setWeight(String[] weight) {
        this.weight = weight;
    }

    public String[] getCubeName() {
        return cubeName;
    }

    public void setCubeName(String[] cubeName) {
        this.cubeName = cubeName;
    }

    /**
     * Always adds exactly two remarks. The first is about fields from previous steps: a warning
     * when there are none. The second is about info step names in input: an error when there are
     * none. input must not be null, since its length is read directly.
     */
    public void check(List<CheckResultInterface> remarks, TransMeta transmeta, StepMeta stepMeta, RowMetaInterface prev, String[] input, String[] output, RowMetaInterface info) {
        CheckResult cr;
        if(prev == null || prev.size() == 0) {
            cr = new CheckResult(CheckResultInterface.TYPE_RESULT_WARNING, "Not receiving any fields from previous steps!", stepMeta);
            remarks.add(cr);
        } else {
            cr = new CheckResult(CheckResultInterface.TYPE_RESULT_OK, "Step is connected to previous one, receiving " + prev.size() + " fields", stepMeta);
            remarks.add(cr);
        }
        if(input.length > 0) {
            cr = new CheckResult(CheckResultInterface.TYPE_RESULT_OK, "Step is receiving info from other steps.", stepMeta);
            remarks.add(cr);
        } else {
            cr = new CheckResult(CheckResultInterface.TYPE_RESULT_ERROR, "No input received from other steps!", stepMeta);
            remarks.add(cr);
        }
    }


    /**
     * Each call builds a new runtime step bound to this step's StepMeta and the given data object.
     */
    public StepInterface getStep(StepMeta stepMeta, StepDataInterface stepDataInterface, int cnr, TransMeta transMeta, Trans disp)
    {
        return new SISP4IPOC(stepMeta, stepDataInterface, cnr, transMeta, disp);
    }

    /**
     * Returns a new data object on each call, so step copies do not share runtime state.
     */
    public StepDataInterface getStepData()
    {
        return new SISP4IPOCData();
    }

    /**
     * Left empty, so a new step keeps the constructor's values: empty connection strings and zero
     * fields.
     */
    public void setDefault()
    {
    }

    /**
     * Adds and changes no fields, so the row layout passed on is the incoming one.
     */
    public void getFields(RowMetaInterface r, String origin, RowMetaInterface info[], StepMeta nextStep, VariableSpace space)
    {
    }

    /**
     * After super.clone, allocate gives the copy new arrays of the same length. The string
     * references are then copied one by one, so editing the copy's arrays leaves the original's
     * unchanged.
     */
    public Object clone()
    {
        SISP4IPOCMeta retval = (SISP4IPOCMeta)super.clone();
        int nrfields = fieldName.length;
        retval.allocate(nrfields);
        for(int i = 0; i < nrfields; i++)
        {
            retval.fieldName[i] =fieldName[i];
            retval.dimensionName[i] =dimensionName[i];
            retval.parentName[i] =parentName[i];
            retval.weight[i] =weight[i];
            retval.cubeName[i] =cubeName[i];
        }

        return retval;
    }

    public String getConnectionCube() {
        return connectionCube;
    }

    public void setConnectionCube(String connectionCube) {
        this.connectionCube = connectionCube;
    }

    public String getConnectionDatabase() {
        return connectionDatabase;
    }

    public void setConnectionDatabase(String connectionDatabase) {
        this.connectionDatabase = connectionDatabase;
    }

    public String getConnectionLogin() {
        return connectionLogin;
    }

    public void setConnectionLogin(String connectionLogin) {
        this.connectionLogin = connectionLogin;
    }

    public String getConnectionPassword() {
        return connectionPassword;
    }

    public void setConnectionPassword(String connectionPassword) {
        this.connectionPassword = connectionPassword;
    }

    public String getConnectionPort() {
        return connectionPort;
    }

    public void setConnectionPort(String connectionPort) {
        this.connectionPort = connectionPort;
    }

    public String getConnectionServer() {
        return connectionServer;
    }

    public void setConnectionServer(String connectionServer) {
        this.connectionServer = connectionServer;
    }

    /**
     * Replaces all five arrays with new ones of nrfields null entries, discarding any existing
     * values. A negative count throws NegativeArraySizeException.
     */
    public void allocate(int nrfields)
    {
        fieldName =new String[nrfields];
        dimensionName =new String[nrfields];
        parentName =new String[nrfields];
        weight =new String[nrfields];
        cubeName =new String[nrfields];
    }

    /**
     * Tag names here must match those read in readData, or a saved step reloads with null values.
     */
    public String getXML()
    {

        StringBuffer retval = new StringBuffer();

        retval.append("   ").append(XMLHandler.addTagValue("connectionServer", connectionServer));
        retval.append("   ").append(XMLHandler.addTagValue("connectionPort", connectionPort));
        retval.append("   ").append(XMLHandler.addTagValue("connectionDatabase", connectionDatabase));
        retval.append("   ").append(XMLHandler.addTagValue("connectionLogin", connectionLogin));
        retval.append("   ").append(XMLHandler.addTagValue("connectionPassword", connectionPassword));
        retval.append("   ").append(XMLHandler.addTagValue("connectionCube", connectionCube));


        // Emits one field element per index in array order. readData reads them back in the same
        // order, so indexes survive a save and load.
        retval.append("    <fields>");

        for(int i = 0; i < fieldName.length; i++)
        {
            retval.append("      <field>");
            retval.append("        ").append(XMLHandler.addTagValue("name", fieldName[i]));
            retval.append("        ").append(XMLHandler.addTagValue("dimension", dimensionName[i]));
            retval.append("        ").append(XMLHandler.addTagValue("parent", parentName[i]));
            retval.append("        ").append(XMLHandler.addTagValue("weight", weight[i]));
            retval.append("        ").append(XMLHandler.addTagValue("cube", cubeName[i]));
            retval.append("        </field>");
        }
        retval.append("      </fields>");
        return retval.toString();
    }

    /**
     * Attribute names must match those written in saveRep. The number of stored field_name entries
     * sets the size of every array.
     */
    public void readRep(Repository rep, long id_step, List<DatabaseMeta> databases, Map<String, Counter> counters) throws KettleException
    {
        try {

            connectionServer = rep.getStepAttributeString(id_step, "connectionServer");
            connectionPort = rep.getStepAttributeString(id_step, "connectionPort");
            connectionDatabase = rep.getStepAttributeString(id_step, "connectionDatabase");
            connectionLogin = rep.getStepAttributeString(id_step, "connectionLogin");
            connectionPassword = rep.getStepAttributeString(id_step, "connectionPassword");
            connectionCube = rep.getStepAttributeString(id_step, "connectionCube");

            //为字段分配空间
            int nrfields = rep.countNrStepAttributes(id_step, "field_name");
            // Sized from the field_name count alone, so each other attribute is read at the same
            // indexes 0 to nrfields-1.
            allocate(nrfields);

            //逐个设置属性
            for(int i = 0; i < nrfields; i++){
                fieldName[i] = rep.getStepAttributeString(id_step, i, "field_name");
                dimensionName[i] = rep.getStepAttributeString(id_step, i, "field_dimension");
                parentName[i] = rep.getStepAttributeString(id_step, i, "field_parent");
                weight[i] = rep.getStepAttributeString(id_step, i, "field_weight");
                cubeName[i] = rep.getStepAttributeString(id_step, i, "field_cube");
            }

        } catch(Exception e) {
            // Any failure while reading, including a runtime one, is rethrown as a KettleException
            // with the cause kept.
            throw new KettleException(Messages.getString("SISP4IPOCMeta.Exception.UnexpectedErrorReadingStepInfoFromRepository"), e);
        }
    }

    /**
     * Each field's five attributes are stored under its index i, which readRep uses to rebuild the
     * arrays in the same order.
     */
    public void saveRep(Repository rep, long id_transformation, long id_step) throws KettleException
    {
        try {
            rep.saveStepAttribute(id_transformation, id_step, "connectionServer", connectionServer);
            rep.saveStepAttribute(id_transformation, id_step, "connectionPort", connectionPort);
            rep.saveStepAttribute(id_transformation, id_step, "connectionDatabase", connectionDatabase);
            rep.saveStepAttribute(id_transformation, id_step, "connectionLogin", connectionLogin);
            rep.saveStepAttribute(id_transformation, id_step, "connectionPassword", connectionPassword);
            rep.saveStepAttribute(id_transformation, id_step, "connectionCube", connectionCube);

           //逐个保存字段属性
            for(int i=0;i<fieldName.length;i++){
                rep.saveStepAttribute(id_transformation, id_step, i, "field_name", fieldName[i]);
                rep.saveStepAttribute(id_transformation, id_step, i, "field_dimension", dimensionName[i]);
                rep.saveStepAttribute(id_transformation, id_step, i, "field_parent", parentName[i]);
                rep.saveStepAttribute(id_transformation, id_step, i, "field_weight", weight[i]);
                rep.saveStepAttribute(id_transformation, id_step, i, "field_cube", cubeName[i]);
            }

        } catch(Exception e) {
            // The step id is added to the message to show which step failed.
            throw new KettleException(Messages.getString("SISP4IPOCMeta.Exception.UnableToSaveStepInfoToRepository") + id_step, e);
        }
    }

    /**
     * Delegates to readData; the database list and counters play no part in reading this step.
     */
    public void loadXML(Node stepnode, List<DatabaseMeta> databases, Map<String, Counter> counters) throws KettleXMLException
    {
            readData(stepnode);
    }

    private void readData(Node stepnode) throws KettleXMLException
    {
        try
        {
            connectionServer = XMLHandler.getTagValue(stepnode, "connectionServer");
            connectionPort = XMLHandler.getTagValue(stepnode, "connectionPort");
            connectionDatabase = XMLHandler.getTagValue(stepnode, "connectionDatabase");
            connectionLogin = XMLHandler.getTagValue(stepnode, "connectionLogin");
            connectionPassword = XMLHandler.getTagValue(stepnode, "connectionPassword");
            connectionCube = XMLHandler.getTagValue(stepnode, "connectionCube");

            //为字段分配空间
            Node fields = XMLHandler.getSubNode(stepnode, "fields");
            // The number of field children sets the size of all five arrays before they are
            // filled.
            int nrfields = XMLHandler.countNodes(fields, "field");
            allocate(nrfields);

            for(int i = 0; i < nrfields; i++)
            {
                // Takes the i-th field element in document order, keeping the saved index order
                // that the compute methods depend on.
                Node fnode = XMLHandler.getSubNodeByNr(fields, "field", i);

                fieldName[i] = XMLHandler.getTagValue(fnode, "name");
                dimensionName[i] = XMLHandler.getTagValue(fnode, "dimension");
                parentName[i] = XMLHandler.getTagValue(fnode, "parent");
                weight[i] = XMLHandler.getTagValue(fnode, "weight");
                cubeName[i] = XMLHandler.getTagValue(fnode, "cube");
            }
        }
        catch(Exception e)
        {
            // Any failure, including a missing fields node, is wrapped in a KettleXMLException
            // with the cause kept.
            throw new KettleXMLException(Messages.getString("SISP4IPOCMeta.Exception.UnableToLoadStepInfoFromXML"), e);
        }
    }

    /**
     * Returning true lets the step be given an error-handling hop in the transformation.
     */
    public boolean supportsErrorHandling()
    {
        return true;
    }

}
