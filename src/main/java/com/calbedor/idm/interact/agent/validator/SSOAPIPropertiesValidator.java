/*
 * Validates the agent's trsids-agent.properties before start-up. The constructor loads the file
 * through PropertyUtil. If the file is missing or unreadable, it keeps only a message in
 * detailCheckResult and leaves both item lists null. check() then requires each key in
 * necessaryItems to be present and non-empty, and collects copies marked as errors. hasErrorItem,
 * getDetailCheckResult and listAllErrorItem report on that list, and addErrorItem lets callers
 * append more errors after a check.
 */
package com.calbedor.idm.interact.agent.validator;

import com.calbedor.idm.exception.FileReadException;
import com.calbedor.idm.exception.NoSuchFileException;
import com.calbedor.idm.interact.agent.AgentBase;
import com.calbedor.idm.saml.common.SPConfig;
import com.calbedor.idm.saml.common.SPConfigDesc;
import com.calbedor.idm.util.PropertyUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class SSOAPIPropertiesValidator implements  IAgentPropertiesValidator
{
    private static final Logger LOG = Logger.getLogger(SSOAPIPropertiesValidator.class);
    /**
     * Null when loading failed; otherwise the loaded file, which getAgentConfigProperties returns
     * as-is.
     */
    private Properties agentConfigProperties;


    /**
     * Holds a load-failure message from init; check() replaces it with an empty buffer, so after a
     * successful load it starts out empty.
     */
    StringBuffer detailCheckResult;
    /**
     * Errors from the last check plus any added through addErrorItem; null only when the file
     * could not be loaded.
     */
    private List errorItems;
    /**
     * Templates of the required keys; null marks a failed load and makes check() return false at
     * once.
     */
    private List necessaryItems;

    public SSOAPIPropertiesValidator()
    {
        init();
    }
    private void init()
    {
        detailCheckResult = new StringBuffer(256);

        try
        {
            // A missing file and a read failure each end init early with their own message, so the
            // two lists below are never set in those cases.
            agentConfigProperties = PropertyUtil.assertAndLoadFromResource(
                    AgentBase.class,
                    "/trsids-agent.properties");

        }
        catch (NoSuchFileException e)
        {
            LOG.error("trsids-agent.properties is not exist !!!!!!!!!", e);
            detailCheckResult.append("trsids-agent.properties 不存在，请确认是否存在该文件！");
            // Returning here leaves necessaryItems and errorItems null, so hasErrorItem reports
            // false, addErrorItem ignores its argument and check() returns false, keeping this
            // message.
            return;
        }
        catch (FileReadException e)
        {
            LOG.error("read trsids-agent.properties error !!!!!!!!!", e);
            detailCheckResult.append("trsids-agent.properties 无法读取，请确认该文件是否正被其他程序锁定！");
            return;
        }

        // Both lists are set only after a successful load, and the null tests in check,
        // hasErrorItem and addErrorItem rely on that.
        necessaryItems = initNecessaryItems();
        errorItems = new ArrayList();

    }

    /**
     * Builds the two required entries, agent.name and the IDS SSO URL key, each marked not-null
     * and carrying the description that is copied into any error raised for it.
     */
    private List initNecessaryItems()
    {
        List items = new ArrayList();

        AgentConfigItem agentNameItem = new AgentConfigItem();
        agentNameItem.setName("agent.name");
        agentNameItem.setNotNull(true);
        agentNameItem.setDesc("协作应用名(英文)，必须和在所要连接IDS上注册的协作应用名保持一致。");
        items.add(agentNameItem);

        AgentConfigItem idsSSOUrlItem = new AgentConfigItem();
        idsSSOUrlItem.setName(SPConfig.BASIC_SSO_IDS_URL);
        idsSSOUrlItem.setNotNull(true);
        idsSSOUrlItem.setDesc(SPConfigDesc.BASIC_SSO_IDS_URL);
        items.add(idsSSOUrlItem);

        return items;

    }


    @Override
    public boolean check()
    {

        boolean check = true;
        if (necessaryItems == null)
        {
            return false;
        }
        // Each check starts from a fresh buffer and list, so repeated checks do not pile up
        // results. A load message from init is kept, since check returns above in that case.
        detailCheckResult = new StringBuffer(256);
        errorItems = new ArrayList();
        Iterator it = necessaryItems.iterator();


        while (it.hasNext())
        {
            AgentConfigItem necessaryItem = (AgentConfigItem) it.next();
            // Hashtable get ignores any defaults of the Properties object, so only keys in the
            // file count. Here a missing key is reported; a present but empty value is left to
            // checkAgentName and checkIDSSSOUrl, so each key gives at most one error.
            if (agentConfigProperties.get(necessaryItem.getName()) == null)
            {
                // A copy is added so the templates in necessaryItems are never marked as errors
                // and stay unchanged for the next check.
                AgentConfigItem missingItem = new AgentConfigItem();
                missingItem.setName(necessaryItem.getName());
                missingItem.setNotNull(necessaryItem.isNotNull());
                missingItem.setDesc(necessaryItem.getDesc());
                missingItem.setError(true);
                missingItem.setErrorMessage("无法找到该配置项，请确认配置项是否在  trsids-agent.properties 中存在！");
                errorItems.add(missingItem);
            }
        }
        // For an absent key "".equals(null) is false, so these add nothing that the loop above
        // already reported.
        checkAgentName();
        checkIDSSSOUrl();
        if(hasErrorItem())
        {
            LOG.error("Error Config in trsids-agent.properties !!!!!!!!");
            LOG.error("all error items: " + errorItems);
            check = false;
        }

        return check;
    }


    private void checkAgentName()
    {
        // Only an exactly empty value counts; a value of spaces passes.
        if ("".equals(agentConfigProperties.get("agent.name")))
        {

            AgentConfigItem emptyItem = new AgentConfigItem();
            emptyItem.setName("agent.name");
            emptyItem.setNotNull(true);
            emptyItem.setDesc("协作应用名(英文)，必须和在所要连接IDS上注册的协作应用名保持一致。");
            emptyItem.setError(true);
            emptyItem.setErrorMessage("配置项不允许为空！");


            errorItems.add(emptyItem);
        }

    }


    private void checkIDSSSOUrl()
    {

        // As with agent.name, only an exactly empty value is flagged here.
        if ("".equals(agentConfigProperties.get(SPConfig.BASIC_SSO_IDS_URL)))
        {
            AgentConfigItem emptyItem = new AgentConfigItem();
            emptyItem.setName(SPConfig.BASIC_SSO_IDS_URL);
            emptyItem.setNotNull(true);
            emptyItem.setDesc(SPConfigDesc.BASIC_SSO_IDS_URL);
            emptyItem.setError(true);
            emptyItem.setErrorMessage("配置项不允许为空！");
            errorItems.add(emptyItem);
        }

    }

    @Override
    public String getDetailCheckResult()
    {
        // The suffix is added to the returned text only, so repeated calls give the same result.
        if(hasErrorItem())
        {
            return detailCheckResult.toString() + " IDS Agent配置错误，导致Agent启动失败 ！ ";
        }
        return detailCheckResult.toString();
    }


    @Override
    public boolean hasErrorItem()
    {
        // False both after a failed load (null list) and when the last check found nothing.
        return errorItems != null && errorItems.size() > 0;
    }


    @Override
    public List listAllErrorItem()
    {
        // Returns the list itself, so changes by the caller affect later hasErrorItem results;
        // null after a failed load.
        return errorItems;
    }


    @Override
    public Properties getAgentConfigProperties()
    {

        return agentConfigProperties;
    }

    @Override
    public void addErrorItem(AgentConfigItem errorItem)
    {
        // check() replaces the list, so items added before a check are dropped; after a failed
        // load they are ignored.
        if(errorItem == null ||errorItems ==null )
        {
            return;
        }
        errorItems .add(errorItem);
    }


}
