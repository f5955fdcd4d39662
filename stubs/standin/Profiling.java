// Stand-in server for the app's servers: the profiling survey (profiling/token, profiling/alert,
// profiling/survey, opened by SurveyActivity and MainActivity) and the Summer Days web page
// (summerdays/, summerdays/contest) that talks to the app through window.AndroidBridge.
package standin;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

final class Profiling {

    private final MyMc mymc;

    Profiling(MyMc mymc) {
        this.mymc = mymc;
    }

    void routes(StandInServer s) {
        s.route("profiling/token", this::token);
        s.route("profiling/alert", this::alert);
        s.route("profiling/survey", this::survey);
        s.route("summerdays", this::summerPage);
        s.route("summerdays/contest", this::contest);
    }

    /** A one-time exchange code (10 minutes) for the survey page, given a MyMc bearer. */
    private Reply token(Req r) {
        Reply wrong = Util.checkVapi(r, "PROFILING");
        if (wrong != null) {
            return wrong;
        }
        MyMc.User u = mymc.userFor(r, null, false);
        if (u == null) {
            return Util.mymcError(401, Util.invalidToken(), null);
        }
        return Util.mymc(Json.obj("exchange", mymc.newCode("exchange", u, 10), "expires_in", 600));
    }

    /**
     * Whether the user still has to answer the survey. While it is missing the reply is an error
     * with error.survey = "missing"; stop_showing_alert turns true after the alert was asked for
     * three times.
     */
    private Reply alert(Req r) {
        MyMc.User u = mymc.userFor(r, null, false);
        if (u == null) {
            return Util.mymcError(401, Util.invalidToken(), null);
        }
        synchronized (mymc) {
            if (u.surveyDone) {
                return Util.mymc(Json.obj("survey", "done"));
            }
            u.surveyAlerts++;
            return Util.mymcError(404, Json.obj("survey", "missing", "stop_showing_alert", u.surveyAlerts > 3), null);
        }
    }

    private static String bridge(boolean ok) {
        return "<script>function leave(){if(window.AndroidBridge){AndroidBridge.responseFromSurveyAuthentication(" + ok + ");}}</script>";
    }

    /** GET: the survey form for a valid exchange code; POST: stores the answers. */
    private Reply survey(Req r) {
        List<Object> questions = Json.list(mymc.data.get("survey"));
        if (r.method.equals("POST")) {
            MyMc.User u = mymc.takeCode(r.text("code"), "survey");
            if (u == null) {
                return Reply.html(403, Util.html("Sondaggio", bridge(false)
                        + "<h1>Sessione scaduta</h1><p id=\"result\" data-status=\"invalid\"><button onclick=\"leave()\">Chiudi</button></p>"));
            }
            synchronized (mymc) {
                for (Object o : questions) {
                    String name = Json.str(Json.map(o).get("name"), "");
                    u.surveyAnswers.put(name, r.text(name));
                }
                u.surveyDone = true;
            }
            return Reply.html(200, Util.html("Sondaggio", bridge(true)
                    + "<h1>Grazie!</h1><p id=\"result\" data-status=\"ok\">Le tue risposte sono state salvate.</p>"
                    + "<button onclick=\"leave()\">Chiudi</button><script>setTimeout(leave,1500)</script>"));
        }
        MyMc.User u = mymc.takeCode(r.text("exchange"), "exchange");
        if (u == null) {
            return Reply.html(403, Util.html("Sondaggio", bridge(false)
                    + "<h1>Accesso non valido</h1><p id=\"result\" data-status=\"invalid\">Il link del sondaggio &egrave; scaduto.</p>"
                    + "<script>leave()</script>"));
        }
        StringBuilder form = new StringBuilder("<form method=\"post\" action=\"survey\"><input type=\"hidden\" name=\"code\" value=\"")
                .append(mymc.newCode("survey", u, 60)).append("\">");
        for (Object o : questions) {
            Map<String, Object> q = Json.map(o);
            String name = Util.esc(Json.str(q.get("name"), ""));
            form.append("<p>").append(Util.esc(Json.str(q.get("text"), ""))).append("</p>");
            for (Object opt : Json.list(q.get("options"))) {
                String v = Util.esc(opt.toString());
                form.append("<label><input type=\"radio\" name=\"").append(name).append("\" value=\"").append(v).append("\"> ")
                        .append(v).append("</label><br>");
            }
        }
        form.append("<p><button type=\"submit\">Invia</button> <button type=\"button\" onclick=\"leave()\">Annulla</button></p></form>");
        return Reply.html(200, Util.html("Sondaggio", bridge(false) + "<h1>Ciao " + Util.esc(u.firstName) + "</h1>" + form));
    }

    /**
     * The Summer Days calendar page; it asks the app for the MyMc token (checkToken on load,
     * accessContest to play) and for a receipt scan (ocrScanRequest) through AndroidBridge.
     */
    private Reply summerPage(Req r) {
        String js = "var base=location.href.replace(/[?#].*$/,'').replace(/\\/?$/,'/');"
                + "function show(t){document.getElementById('msg').innerHTML=t;}"
                + "function onToken(id,token){if(!token||token==='null'){show('Accedi a MyMc per giocare.');return;}"
                + "window.token=token;fetch(base+'contest?token='+encodeURIComponent(token)).then(function(x){return x.json();})"
                + ".then(function(j){var d=j.response.data||{};show(j.response.status_code==200?('Ciao '+d.first_name+(d.played_today?': hai gi&agrave; giocato oggi.':': gioca la giornata di oggi!')):'Accesso non valido.');});}"
                + "function play(){if(!window.token){if(window.AndroidBridge){AndroidBridge.accessContest(JSON.stringify({_callback:'onToken',_id:2}));}return;}"
                + "fetch(base+'contest?token='+encodeURIComponent(window.token),{method:'POST'}).then(function(x){return x.json();})"
                + ".then(function(j){var d=j.response.data||{};show(j.response.status_code==200?(d.win?'Hai vinto: '+d.prize+'!':'Non hai vinto, riprova domani.'):'Hai gi&agrave; giocato oggi.');});}"
                + "function scan(){if(window.AndroidBridge){AndroidBridge.ocrScanRequest(JSON.stringify({_callback:'onScan',_id:3}));}}"
                + "function onScan(id,code){show(code?('Scontrino letto: '+code):'Nessuno scontrino letto.');}"
                + "if(window.AndroidBridge){AndroidBridge.checkToken(JSON.stringify({_callback:'onToken',_id:1}));}else{show('Apri la pagina dall\\'app.');}";
        return Reply.html(200, Util.html("Summer Days", "<h1>Summer Days</h1><p id=\"msg\">Caricamento...</p>"
                + "<button onclick=\"play()\">Gioca</button> <button onclick=\"scan()\">Scansiona lo scontrino</button><script>" + js + "</script>"));
    }

    /** GET: the player and whether today's game was played; POST: plays today's game once. */
    private Reply contest(Req r) {
        MyMc.User u = mymc.userForToken(r.text("token").isEmpty() ? r.bearer() : r.text("token"), null, false);
        if (u == null) {
            return Util.mymcError(401, Util.invalidToken(), null);
        }
        String today = LocalDate.now().toString();
        synchronized (mymc) {
            if (r.method.equals("POST")) {
                if (u.summerPlays.containsKey(today)) {
                    return Util.mymcError(409, Util.err("contest", "contest", "already_played"), null);
                }
                // The same user and day always give the same result: about one game in four wins.
                boolean win = Integer.parseInt(Util.sha1Hex(u.id + "/" + today).substring(0, 2), 16) < 64;
                u.summerPlays.put(today, win);
                return Util.mymc(Json.obj("day", today, "win", win, "prize", win ? "Gelato in omaggio" : ""));
            }
            return Util.mymc(Json.obj("first_name", u.firstName, "day", today, "played_today", u.summerPlays.containsKey(today),
                    "plays", u.summerPlays.size()));
        }
    }
}
