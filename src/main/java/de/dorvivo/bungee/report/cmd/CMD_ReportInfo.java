/*
 * For senders with alpha.team, /reportinfo <name> prints how often the name-derived UUID was
 * reported for each of the three causes. Without an argument nothing is sent. Without the
 * permission the sender is refused.
 */
package de.dorvivo.bungee.report.cmd;

import de.dorvivo.bungee.mysql.ReportManager;
import de.dorvivo.bungee.report.main.BungeeReport;
import de.dorvivo.bungee.report.utils.ReportCause;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class CMD_ReportInfo extends Command {
	
	

	public CMD_ReportInfo() {
		super("reportinfo");
	}

	@Override
	public void execute(CommandSender s, String[] args) {
		if(s.hasPermission("alpha.team")) {
			if(args.length > 0) {
				// The player need not be online, since the UUID is computed from the text alone;
				// "Alex" and "alex" give different UUIDs and so different rows.
				String uuid = BungeeReport.main.getOfflineUUID(args[0]).toString();
				if(uuid != null && ReportManager.hasReport(uuid)) {
					s.sendMessage("§7Spieler: §e" +args[0]);
					s.sendMessage(" ");
					s.sendMessage("§7Hacking: §e" + BungeeReport.main.rm.getCauseAmount(uuid, ReportCause.HACKING));
					s.sendMessage("§7Spam: §e" + BungeeReport.main.rm.getCauseAmount(uuid, ReportCause.SPAM));
					s.sendMessage("§7Beleidigung: §e" + BungeeReport.main.rm.getCauseAmount(uuid, ReportCause.BELEIDIGUNG));
				}else {
					s.sendMessage(BungeeReport.main.pr +"§eDieser Spieler wurde noch nicht gemeldet");
				}
			}
		}else {
			s.sendMessage("§cDu darfst diesen Befehl nicht verwenden");
		}
	}
	
}
