/*
 * Handles /report <name> <cause> for players only. The target must be online on the proxy and the
 * cause must pass isCause. The report is then stored under the target's name-derived UUID with the
 * reporter's name and the upper-cased cause. After that the reporter gets a confirmation, the
 * target a notice, and every online player with alpha.mod a broadcast. With fewer than two
 * arguments the usage text is shown. An offline target gets no reply.
 */
package de.dorvivo.bungee.report.cmd;

import de.dorvivo.bungee.report.main.BungeeReport;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class CMD_Report extends Command{
	
	
	public CMD_Report() {
		super("report");
	}

	@Override
	public void execute(CommandSender s, String[] args) {
		
		if(s instanceof ProxiedPlayer) {
			
			final ProxiedPlayer p = (ProxiedPlayer) s;
			
			if(args.length > 1) {
				if(ProxyServer.getInstance().getPlayer(args[0]) != null) {
					final ProxiedPlayer tar =ProxyServer.getInstance().getPlayer(args[0]);
					// Arguments after the second are ignored, so a cause is a single word.
					final String cause = args[1];
					if(BungeeReport.main.isCause(cause)) {
						// The UUID comes from getOfflineUUID rather than the connection, so it
						// matches what /reportinfo computes from a typed name. Upper-casing stores
						// the enum name that getCauseAmount looks for.
						BungeeReport.main.rm.addReport(BungeeReport.main.getOfflineUUID(tar.getName()).toString(), p.getName(), cause.toUpperCase());
						p.sendMessages(BungeeReport.main.pr +"§aDu hast den Spieler §e" +tar.getName() +" §aerfolgreich reportet" +"\n§7[§e" +cause.toUpperCase() +"§7]");	
						tar.sendMessage(BungeeReport.main.pr +"Du wurdest wegen §4"+cause.toUpperCase() +" §creportet");
						
						for(ProxiedPlayer all : ProxyServer.getInstance().getPlayers()) {
							if(all.hasPermission("alpha.mod")) {
								all.sendMessage(BungeeReport.main.pr +"§eDer Spieler §4" +tar.getName() +" §ewurde von §6" +p.getName() +" §ewegen" + " §c" +cause.toUpperCase() +" §ereportet");
							}
						}
						
					}else {
						p.sendMessages("§cGründe: <Hacking|Spam|Beleidigung>");
					}
				}
			}else {
				p.sendMessage(BungeeReport.main.pr +"Benutze: /report <Name> <Grund>");
				p.sendMessages("§cGründe: <Hacking|Spam|Beleidigung>");
			}
			
		}else {
			s.sendMessage("§cNur Spieler können diesen Befehl verwenden");
			return;
		}
		
	}

}
