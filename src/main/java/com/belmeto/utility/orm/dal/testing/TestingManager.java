/*
 * Tracks the DataObjects recorded under a data id while a test mode is open, and on close deletes
 * them, newest first, through a DAO from ORMAPI. One shared instance holds the id-to-stack map.
 * openTestMode must come before addTestObject for the same id, and closeTestMode always ends the
 * mode.
 */
package com.belmeto.utility.orm.dal.testing;

import com.belmeto.utility.orm.ORMAPI;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.dao.module.IDao;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class TestingManager {

    private static TestingManager ourInstance = new TestingManager();

    public static TestingManager getInstance() {
        return ourInstance;
    }

    private TestingManager() {
    }

    private Map<String, Stack<DataObject>> testObjectMap = new HashMap<String, Stack<DataObject>>();

    /**
     * Reopening an open id replaces its stack, so objects recorded before are forgotten and never
     * deleted.
     */
    public void openTestMode(String id) {
        Stack<DataObject> testObjectStack = new Stack<DataObject>();
        System.out.println("TestingManager adding testObject(openTestMode)");
        testObjectMap.put(id,testObjectStack);
    }

    public boolean isTestMode(String id) {
        return  testObjectMap.containsKey(id);
    }

    public void addTestObject(String id,DataObject dataObject) {
        System.out.println("TestingManager add testObject(addTestObject)");
        // Throws NullPointerException if openTestMode was not called for this id, since get
        // returns null.
        testObjectMap.get(id).add(dataObject);
    }

    public boolean closeTestMode(String id) {
        boolean success = true;
        if (isTestMode(id)) {
            IDao dao = ORMAPI.createDao(id);
            try {
                 Stack<DataObject> testObjectStack = testObjectMap.get(id);
                 // Popping deletes the last added object first; the first failing delete stops the
                 // loop, leaves the rest undeleted and makes the result false.
                 while(!testObjectStack.empty()) {
                     DataObject table = testObjectStack.pop();
                     dao.delete(table);
                 }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            } finally {
                // Runs after a failure too, so the id leaves test mode and any objects still on
                // the stack are dropped.
                testObjectMap.remove(id);
            }
        }
        return success;
    }

}
