package com.talnoro.ghTester.dtcn;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.proxy.JDBCProxyHelper;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.greenhat.vie.comms.proxy.Proxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Utility class for DB2z-Agent.
 */
public class DB2zAgentUtils {

    private static final Logger log  = Logger.getLogger( DB2zAgentUtils.class.getName() );

    /**
     * Checks if current DB activity is targeted to DB2z.
     * It does so by checking if {@link DbConnectionPoolParameters#isZosEnvOption()} returns true.
     *
     * @return {@code True} when DB activity is for DB2z, {@code False} otherwise.
     *
     */
    public static boolean isDB2zActivity(){
        // With no recording selected the registry holds null params, so this reports false rather
        // than failing.
        PairValue<String, DbConnectionPoolParameters> filterInfo = DTCNEditableResourceRegistry.getInstance().getFilterRecording();
        DbConnectionPoolParameters params = filterInfo.getSecond();

        if(params != null && params.isZosEnvOption()){
            return true;
        }
        return false;
    }

    /**
     * Converts the DTCN and/or DTSP filtering information in the Registry into Proxy.DB2zAgentFilter object
     * for consumption by the DB2z-Agent.
     *
     * @param project
     *            the user's project
     * @return the proxy object encapsulating all DTCN/DTSP filtering options
     * @throws JDBCProxyHelper.UnboundDatabaseException
     *             If the database cannot be found e.g. environment not chosen or in not selected in UI
     * @throws JDBCProxyHelper.IncompleteStubSettingsException
     *             If the service test scenario has not been configured correctly for record and replay
     */

    public static Proxy.DB2zAgentFilter buildDb2ZFilter( final Project project) throws JDBCProxyHelper.UnboundDatabaseException, JDBCProxyHelper.IncompleteStubSettingsException  {

        PairValue<String, DbConnectionPoolParameters> filterInfo = DTCNEditableResourceRegistry.getInstance().getFilterRecording();
        // A missing pair is reported as incomplete stub settings. The id and params inside it are
        // checked by the overload below.
        if(filterInfo == null){
            throw new JDBCProxyHelper.IncompleteStubSettingsException(GHMessages.DB2zAgentUtils_0);
        }

        // First is the DTCN profile id and second is the database parameters, as stored by the
        // registry's setFilterRecording.
        return  buildDb2ZFilter(project, filterInfo.getSecond(), filterInfo.getFirst());
    }

    /**
     * Converts the DTCN and/or DTSP filtering information in the Registry into Proxy.DB2zAgentFilter object
     * for consumption by the DB2z-Agent.
     *
     * @param project project
     *            the user's project
     * @param params parameter seetings
     * @param dtcnProfileId profile id
     * @return the proxy object encapsulating all DTCN/DTSP filtering options
     * @throws JDBCProxyHelper.IncompleteStubSettingsException
     *             If the service test scenario has not been configured correctly for record and replay
     */
    public static Proxy.DB2zAgentFilter buildDb2ZFilter( final Project project,
            DbConnectionPoolParameters params, String dtcnProfileId) throws JDBCProxyHelper.IncompleteStubSettingsException {

        // Checks run in this order: params, then a blank or null profile id, then whether the
        // profile exists. Each raises its own message, so the cause can be told apart.
        if(params == null){
            throw new JDBCProxyHelper.IncompleteStubSettingsException(GHMessages.DB2zAgentUtils_1);
        }

        if(StringUtils.isBlankOrNull(dtcnProfileId)){
            throw new JDBCProxyHelper.IncompleteStubSettingsException(GHMessages.DB2zAgentUtils_2);
        }

        DTCNEditableResourceRegistry registry = DTCNEditableResourceRegistry.getInstance();
        // The registry map is filled only from application model events, so an id that is not yet
        // loaded or was removed gives null here.
        DTCNProfileSettings filterSettings = registry.getProfileById(dtcnProfileId);

        if(filterSettings == null){
            throw new JDBCProxyHelper.IncompleteStubSettingsException(GHMessages.DB2zAgentUtils_3);
        }

        Proxy.DB2zAgentFilter.Builder builder = Proxy.DB2zAgentFilter.newBuilder();
        builder.setId(dtcnProfileId);
        builder.setName(filterSettings.toString());
        // The profile service is always set. When DPS is off it carries empty strings and ssl 0
        // rather than being left out.
        builder.setProfileService(buildProfileServiceInfo(params));

        // DTCN and DTSP sections are independent: both, either or neither may be set. With
        // neither, the filter holds only id, name and profile service.
        if(filterSettings.getIsDtcnEnabled()){
            Proxy.DTCNProfileInfo.Builder dtcn = Proxy.DTCNProfileInfo.newBuilder();
            dtcn.setCicsRegion(filterSettings.getCicsRegion());
            dtcn.setTerminalId(filterSettings.getTerminalId());
            dtcn.setTransactionId(filterSettings.getTransactionId());
            dtcn.setUserId(filterSettings.getUserId());
            dtcn.setClientIP(filterSettings.getClientIP());
            dtcn.setCommareaData(filterSettings.getCommareaData());
            dtcn.setCommareaOffset(filterSettings.getCommareaOffset());
            dtcn.setContainerData(filterSettings.getContainerData());
            dtcn.setContainerName(filterSettings.getContainerName());
            dtcn.setContainerOffset(filterSettings.getContainerOffset());
            dtcn.setNetName(filterSettings.getNetname());
            dtcn.setUrmDeb(filterSettings.getUrmDeb());
            dtcn.setPmApplication(filterSettings.getPmApplication());
            dtcn.setPmPlatform(filterSettings.getPmPlatform());
            dtcn.setPmOperation(filterSettings.getPmOperation());
            dtcn.setPmAppVerMaj(filterSettings.getPmAppVerMaj());
            dtcn.setPmAppVerMin(filterSettings.getPmAppVerMin());
            dtcn.setPmAppVerMic(filterSettings.getPmAppVerMic());
            dtcn.setPmSysId(filterSettings.getPmSysId());

            // buildPrograms returns null, not an empty list, for a null or empty settings list, so
            // it must be checked.
            List<com.greenhat.vie.comms.proxy.Proxy.Program> programs = buildPrograms(filterSettings.getDtcnPrograms());

            if(programs != null){
                dtcn.addAllPrograms(programs);
            }

            // DBRMs are added only for a non-null, non-empty array; otherwise the repeated field
            // stays empty.
            if(filterSettings.getDtcnDbrms() != null && filterSettings.getDtcnDbrms().length > 0){
                dtcn.addAllDbrms(Arrays.asList(filterSettings.getDtcnDbrms()));
            }
            builder.setDtcnFilter(dtcn);
        }

        if(filterSettings.getIsDtspEnabled()){
            Proxy.DTSPProfileInfo.Builder dtsp = Proxy.DTSPProfileInfo.newBuilder();
            dtsp.setJobName(filterSettings.getJobName());
            dtsp.setStepName(filterSettings.getStepName());

            List<com.greenhat.vie.comms.proxy.Proxy.Program> programs = buildPrograms(filterSettings.getDtspPrograms());

            if(programs != null){
                dtsp.addAllPrograms(programs);
            }
            if(filterSettings.getDtspDbrms() != null && filterSettings.getDtspDbrms().length > 0){
                dtsp.addAllDbrms(Arrays.asList(filterSettings.getDtspDbrms()));
            }
            builder.setDtspFilter(dtsp);
        }
        return builder.build();
    }

    /**
     * Caller guarantees params is non-null. With DPS on, each null field is left unset in the
     * builder instead of being set to an empty string. The password goes out in its encrypted
     * form.
     */
    private static Proxy.ProfileServiceInfo buildProfileServiceInfo(DbConnectionPoolParameters params){

        Proxy.ProfileServiceInfo.Builder profileBuilder =   Proxy.ProfileServiceInfo.newBuilder();

        if(params.isDpsOption()){
            if (params.getDpsURL() != null) {
                profileBuilder.setHostname(params.getDpsURL());
            }

            if (params.getDpsPassword() != null) {
                profileBuilder.setPassword(params.getDpsPassword().getEncryptedPassword());
            }

            if (params.getDpsUsername() != null) {
                profileBuilder.setUser(params.getDpsUsername());
            }

            // 0 = no SSL, 1 = SSL without client trust store, 2 = SSL with client trust store
            SslSettings ssl = params.getDpsSsl();
            // Worked cases: ssl null or useSsl false gives 0; useSsl with no trust store id gives
            // 1; useSsl with a trust store id gives 2.
            int sslInfo = 0;
            if(ssl != null){
                if(ssl.isUseSsl()){
                    sslInfo = 2;
                    if (ssl.getClientTrustStoreId() == null) {
                        sslInfo = 1;
                    }
                }
            }
            profileBuilder.setSsl(sslInfo);

        } else {
            // Explicit empty values so the agent always receives the same fields whether or not
            // DPS is used.
            profileBuilder.setHostname("");
            profileBuilder.setPassword("");
            profileBuilder.setUser("");
            profileBuilder.setSsl(0);
        }
        return profileBuilder.build();
    }

    /**
     * Builds one Program per pair: first is the load module, second the compile unit. A null part
     * leaves that field unset. Order is kept and duplicates are not removed. Null or empty input
     * gives null.
     */
    private static List<com.greenhat.vie.comms.proxy.Proxy.Program> buildPrograms(List<PairValue<String, String>> programsSettings){
        if(programsSettings == null || programsSettings.isEmpty() ){
            return null;
        }

        List<com.greenhat.vie.comms.proxy.Proxy.Program> programs = new ArrayList<com.greenhat.vie.comms.proxy.Proxy.Program>();

        for(PairValue<String, String> programSettings : programsSettings){
            com.greenhat.vie.comms.proxy.Proxy.Program.Builder program = com.greenhat.vie.comms.proxy.Proxy.Program.newBuilder();

            String loadModule = programSettings.getFirst();
            if(loadModule != null){
                program.setLoadModule(loadModule);
            }

            String compileUnit = programSettings.getSecond();
            if(compileUnit != null){
                program.setCompileUnit(compileUnit);
            }

            programs.add(program.build());
        }

        return programs;
    }
}
